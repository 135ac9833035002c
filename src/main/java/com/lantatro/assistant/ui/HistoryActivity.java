/*
 * Shows the locally stored conversations as cards, and each time the screen is created it tidies
 * the conversation directory before listing it. onCreate builds the whole view tree in code and
 * assigns emptyHint and listContainer. It then runs two passes while holding the
 * ConversationStore's monitor: the first merges JSON files whose package and sanitized title match
 * into one file, and the second deletes files that have neither a note nor a plain-text message.
 * It shows a toast with the counts from both passes and finally calls refreshList, which builds
 * one card per record returned by the store's listRecords. Clicks on the cards and the top bar go
 * to handler objects built with this activity, an integer code and, for cards, the record.
 */
package com.lantatro.assistant.ui;

import kotlin.ResultKt;

import sorting.SortComparator;

import kotlin.Result.Failure;
import kotlin.Lazy;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.ChatMessage;
import app.chat.ConversationMeta;
import app.chat.ConversationRecord;
import app.chat.ConversationStore;
import app.chat.JsonFileFilter;
import app.chat.Side;

import app.chat3.HistoryClickHandler;
import app.chat3.HistoryDialogFactory;
import app.chat3.SettingsStoreFactory;

import app.overlay.ActionClickHandler;

import com.lantatro.assistant.R;

import kotlin.ranges.RangesKt;

import titles.TitleUtils;

import android.app.Activity;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.chat2.ProfileStore;

public final class HistoryActivity extends Activity {

    /**
     * Assigned in onCreate before refreshList runs; reading it earlier throws an
     * uninitialized-property exception from each guarded read below.
     */
    public LinearLayout listContainer;

    /**
     * Visible only when listRecords returns an empty list; assigned in onCreate together with
     * listContainer.
     */
    public TextView emptyHint;

    /**
     * Built by the SettingsStoreFactory given code 1 the first time getStore reads it; every later
     * read returns that same instance.
     */
    public final Lazy<ConversationStore> store;

    /**
     * Built lazily by a SettingsStoreFactory given code 0, the first time its value is read.
     */
    public final Lazy<ProfileStore> settings;

    /** Runs the background-note generation; cancelled in onDestroy. */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));

    /* Display names of the supported chat apps, keyed by package name. */
    public final Map<String, String> appNames;

    /**
     * Only sets up the lazy delegates and the name map; no store object exists until a lazy value
     * is first read.
     */
    public HistoryActivity() {
        store = kotlin.LazyKt.lazy(new SettingsStoreFactory(this, 1));
        settings = kotlin.LazyKt.lazy(new SettingsStoreFactory(this, 0));
        this.appNames = MapsKt.mapOf(new Pair("com.tencent.mm", "微信"), new Pair("com.tencent.mobileqq", "QQ"), new Pair("com.whatsapp", "WhatsApp"));
    }

    /**
     * Multiplies by the display density and truncates toward zero, e.g. 16dp at density 2.75 gives
     * 44.0, which becomes 44px; 1dp at density 0.75 gives 0px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final ConversationStore getStore() {
        return store.getValue();
    }

    /**
     * Builds a bold, centered, pill-shaped TextView that serves as a button in a card's horizontal
     * action row; the color arguments are resource ids resolved here with getColor.
     */
    public final TextView createActionButton(String label, int textColor, int bgColor, Function0 onClick) {
        TextView button = new TextView(this);
        button.setText(label);
        // 17 is Gravity.CENTER; text-size unit 2 is scaled pixels, and typeface style 1 is bold.
        button.setGravity(17);
        button.setMinHeight(dpToPx(44));
        button.setTextColor(getColor(textColor));
        button.setTextSize(2, 13.0f);
        button.setTypeface(button.getTypeface(), 1);
        int backgroundColor = getColor(bgColor);
        GradientDrawable drawable = new GradientDrawable();
        // A 22dp radius is half the 44dp minimum height, so a button at that height has fully
        // rounded ends.
        drawable.setCornerRadius(dpToPx(22));
        drawable.setColor(backgroundColor);
        button.setBackground(drawable);
        button.setClickable(true);
        button.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        // -2 is WRAP_CONTENT in both directions; the start margin separates each button from the
        // one before it in the row.
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.setMarginStart(dpToPx(8));
        button.setLayoutParams(lp);
        // The click is passed to an ActionClickHandler that wraps onClick and the code 4.
        button.setOnClickListener(new ActionClickHandler(onClick, 4));
        return button;
    }

    /**
     * Rebuilds the card list from the store each time it is called: clears the container, toggles
     * the empty hint, then appends one card per ConversationMeta with a title, a stats line and
     * three action buttons.
     */
    public final void refreshList() {
        LinearLayout linearLayout = this.listContainer;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listContainer");
            throw null;
        }
        // Clearing first makes repeated calls replace the cards instead of appending duplicates.
        linearLayout.removeAllViews();
        List records = getStore().listRecords();
        TextView textView = this.emptyHint;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyHint");
            throw null;
        }
        // An empty record list shows the hint and leaves the container empty; otherwise the hint
        // is removed from layout.
        textView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        for (final ConversationMeta rec : (List<ConversationMeta>) records) {
            LinearLayout linearLayout2 = new LinearLayout(this);
            LinearLayout card = linearLayout2;
            // Orientation 1 is vertical, so title, stats and action row stack downward.
            card.setOrientation(1);
            card.setBackgroundResource(R.drawable.bg_card);
            card.setElevation(dpToPx(2));
            card.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(12));
            // -1 is MATCH_PARENT, so each card spans the container's width; the 12dp top margin
            // separates consecutive cards.
            ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, dpToPx(12), 0, 0);
            card.setLayoutParams(lp);
            TextView titleView = new TextView(this);
            titleView.setText(rec.title);
            titleView.setTextColor(getColor(R.color.text_primary));
            titleView.setTextSize(2, 17.0f);
            titleView.setTypeface(titleView.getTypeface(), 1);
            card.addView(titleView);
            Map<String, String> map = this.appNames;
            // Falls back to the raw package name when appNames has no entry, e.g. an unmapped
            // package string is shown unchanged.
            String app = rec.pkg;
            String str = map.get(app);
            if (str != null) {
                app = str;
            }
            String app2 = app;
            // rec.updated is passed to DateUtils as an epoch time in milliseconds and shown
            // relative to now.
            CharSequence ago = DateUtils.getRelativeTimeSpanString(rec.updated);
            // Calls readNote once for each record; a non-blank note adds the extra suffix to the
            // stats line and switches the first button's label.
            boolean hasBg = !StringsKt.isBlank(getStore().readNote(rec.key));
            TextView statsView = new TextView(this);
            // Joins display name, message count, relative time and the optional note suffix with "
            // · ", e.g. name · 12 条 · relative time.
            StringBuilder sb = new StringBuilder().append(app2).append(" · ").append(rec.count).append(" 条 · ").append(ago).append(hasBg ? " · 已设背景" : "");
            statsView.setText(sb.toString());
            statsView.setTextColor(getColor(R.color.text_secondary));
            statsView.setTextSize(2, 12.0f);
            card.addView(statsView);
            LinearLayout actions = new LinearLayout(this);
            LinearLayout actions2 = actions;
            actions2.setOrientation(0);
            // Pushes the buttons to the end edge and centers them vertically in the row.
            actions2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            actions2.setPadding(0, dpToPx(8), 0, 0);
            // The three buttons get a HistoryDialogFactory built with this record and codes 0, 1
            // and 2; only the first label depends on hasBg.
            actions2.addView(createActionButton(hasBg ? "改背景" : "加背景", R.color.brand_primary_dark, R.color.brand_primary_soft, new HistoryDialogFactory(this, rec, 0)));
            actions2.addView(createActionButton("查看", R.color.brand_primary_dark, R.color.brand_primary_soft, new HistoryDialogFactory(this, rec, 1)));
            actions2.addView(createActionButton("删除", R.color.error_red, R.color.error_soft, new HistoryDialogFactory(this, rec, 2)));
            card.addView(actions);
            // Reads the field again with the same guard, because each card is added to the live
            // container.
            LinearLayout linearLayout3 = this.listContainer;
            if (linearLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listContainer");
                throw null;
            }
            linearLayout3.addView(card);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Wraps the entire body; the catch passes the same throwable on unchanged through
        // sneakyThrow.
        try {
            super.onCreate(savedInstanceState);
            setTitle("聊天记录管理");
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(1);
            root.setBackgroundColor(getColor(R.color.bg_page));
            LinearLayout topBar = new LinearLayout(this);
            LinearLayout topBar2 = topBar;
            topBar2.setOrientation(0);
            // 16 is Gravity.CENTER_VERTICAL, aligning the back icon and the title.
            topBar2.setGravity(16);
            topBar2.setBackgroundColor(getColor(R.color.bg_card));
            topBar2.setPadding(dpToPx(8), dpToPx(8), dpToPx(16), dpToPx(8));
            ImageView back = new ImageView(this);
            ImageView imageView = back;
            imageView.setImageResource(R.drawable.ic_back);
            imageView.setColorFilter(getColor(R.color.text_primary));
            imageView.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            imageView.setClickable(true);
            imageView.setContentDescription("返回");
            // A fixed 44dp square gives the back icon its touch area.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44));
            back.setLayoutParams(lp);
            // HistoryClickHandler receives code 0 here; the clear-all control below uses code 1.
            imageView.setOnClickListener(new HistoryClickHandler(this, 0));
            topBar2.addView(back);
            TextView topTitle = new TextView(this);
            topTitle.setText("聊天记录管理");
            topTitle.setTextColor(getColor(R.color.text_primary));
            topTitle.setTextSize(2, 22.0f);
            topTitle.setTypeface(topTitle.getTypeface(), 1);
            ViewGroup.MarginLayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
            lp2.setMarginStart(dpToPx(4));
            topTitle.setLayoutParams(lp2);
            topBar2.addView(topTitle);
            root.addView(topBar);
            View divider = new View(this);
            divider.setBackgroundColor(getColor(R.color.line));
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(1)));
            root.addView(divider);
            // Holds the intro text, the clear-all control, the empty hint and the scrolling list,
            // in that order.
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout body = linearLayout;
            body.setOrientation(1);
            body.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));
            root.addView(linearLayout);
            TextView intro = new TextView(this);
            intro.setText("按联系人保存在本机的聊天记录（不联网）。生成回复时会参考这里的历史。");
            intro.setTextColor(getColor(R.color.text_hint));
            intro.setTextSize(2, 13.0f);
            body.addView(intro);
            TextView clearAll = new TextView(this);
            clearAll.setText("一键清空全部聊天记录");
            clearAll.setAllCaps(false);
            clearAll.setGravity(17);
            clearAll.setMinHeight(dpToPx(44));
            clearAll.setTextColor(getColor(R.color.error_red));
            clearAll.setTextSize(2, 15.0f);
            clearAll.setTypeface(clearAll.getTypeface(), 1);
            clearAll.setBackgroundResource(R.drawable.bg_card);
            clearAll.setElevation(dpToPx(2));
            clearAll.setClickable(true);
            clearAll.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, -2);
            lp3.topMargin = dpToPx(12);
            clearAll.setLayoutParams(lp3);
            clearAll.setOnClickListener(new HistoryClickHandler(this, 1));
            body.addView(clearAll);
            TextView hint = new TextView(this);
            hint.setText("暂无记录\n先开启无障碍服务，并在聊天界面停留一下，就会自动累积");
            hint.setTextColor(getColor(R.color.text_secondary));
            // setTextSize without a unit uses scaled pixels, like the other calls.
            hint.setTextSize(13.0f);
            hint.setGravity(17);
            hint.setLineSpacing(dpToPx(4), 1.0f);
            hint.setPadding(dpToPx(24), dpToPx(48), dpToPx(24), dpToPx(24));
            // Assigned before refreshList runs at the end of onCreate, which needs this field.
            this.emptyHint = hint;
            body.addView(hint);
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(1);
            // Assigned before the guarded read just below and before refreshList.
            this.listContainer = container;
            ScrollView scroll = new ScrollView(this);
            // MATCH_PARENT height lets the scroll area fill the rest of the body.
            scroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            LinearLayout linearLayout2 = this.listContainer;
            if (linearLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listContainer");
                throw null;
            }
            scroll.addView(linearLayout2);
            body.addView(scroll);
            // The maintenance passes below run on the calling thread after the view tree is set,
            // so the list is filled only once both passes finish.
            setContentView(root);

            // Merge conversation files that share the same package and sanitized title.
            ConversationStore store = getStore();
            int merged;
            // Holding the store's monitor stops this pass from interleaving with other code that
            // synchronizes on the same ConversationStore instance.
            synchronized (store) {
                // listFiles returns null if the directory is missing or cannot be listed; then
                // nothing is merged.
                File[] listFiles = store.directory.listFiles(new JsonFileFilter(1));
                if (listFiles == null) {
                    merged = 0;
                } else {
                    // Maps "pkg|sanitized title" to the ConversationRecords sharing it, in
                    // first-seen order.
                    LinkedHashMap parsed = new LinkedHashMap<>();
                    for (File file : listFiles) {
                        // Any exception while reading or parsing skips the file; the Failure
                        // object is built and discarded, so the file is neither grouped nor
                        // changed.
                        try {
                            Intrinsics.checkNotNull(file);
                            String content = FilesKt.readText(file, Charsets.UTF_8);
                            JSONObject obj = new JSONObject(content);
                            String ppkg = obj.optString("pkg", "");
                            String ttitle = obj.optString("title", "");
                            String mnote = obj.optString("note", "");
                            // pkg, title and note default to empty strings, but a missing "m"
                            // array throws here and the whole file is skipped.
                            JSONArray marr = obj.getJSONArray("m");
                            IntRange indices = RangesKt.until(0, marr.length());
                            int capacity = CollectionsKt.collectionSizeOrDefault(indices, 10);
                            ArrayList mmsgs = new ArrayList<>(capacity);
                            Iterator it = indices.iterator();
                            while (it.hasNext()) {
                                // Each entry must be an object with string fields "t" and "s"; the
                                // side is decoded from "s" by parseSide.
                                JSONObject mo = marr.getJSONObject(((IntProgressionIterator) it).nextInt());
                                String str = mo.getString("t");
                                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                                String str2 = mo.getString("s");
                                Intrinsics.checkNotNullExpressionValue(str2, "getString(...)");
                                Side side = ConversationStore.parseSide(str2);
                                mmsgs.add(new ChatMessage(str, side));
                            }
                            Intrinsics.checkNotNull(ttitle);
                            // Two files with the same pkg whose titles sanitize to the same text
                            // get the same key and land in one group.
                            String key = ppkg + "|" + TitleUtils.sanitize(ttitle);
                            // Files whose sanitized title is blank are never grouped, so they are
                            // never merged.
                            if (!StringsKt.isBlank(TitleUtils.sanitize(ttitle))) {
                                Object obj2 = parsed.get(key);
                                if (obj2 == null) {
                                    obj2 = new ArrayList<>();
                                    parsed.put(key, obj2);
                                }
                                List group = (List) obj2;
                                Intrinsics.checkNotNull(ppkg);
                                Intrinsics.checkNotNull(mnote);
                                // The file's last-modified time is used below to choose which
                                // record's pkg and title name the merged file.
                                long updated = file.lastModified();
                                group.add(new ConversationRecord(file, ttitle, ppkg, mnote, mmsgs, updated));
                            }
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                    }
                    Iterable iterable = parsed.values();
                    Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
                    merged = 0;
                    for (List dups : (Iterable<List>) iterable) {
                        // Groups with a single file are left as they are.
                        if (dups.size() > 1) {
                            ArrayList arrayList2 = new ArrayList<>();
                            List combined = arrayList2;
                            HashSet seen = new HashSet<>();
                            // Walks the records in SortComparator(3) order and keeps the first
                            // message for each side name plus ":" plus text; e.g. A has (side
                            // X,"hi") and (side Y,"ok"), B has (side X,"hi"): two messages remain,
                            // while the same text from a different side is kept.
                            Iterator sorted = CollectionsKt.sortedWith(dups, new SortComparator(3)).iterator();
                            while (sorted.hasNext()) {
                                for (ChatMessage message : ((ConversationRecord) sorted.next()).messages) {
                                    if (seen.add(message.side.name() + ":" + message.text)) {
                                        arrayList2.add(message);
                                    }
                                }
                            }
                            // Finds the record with the largest updated value; the strict
                            // comparison means a tie keeps the earlier record in group order.
                            Iterator iterator2 = dups.iterator();
                            Object newestElement;
                            if (!iterator2.hasNext()) {
                                newestElement = null;
                            } else {
                                newestElement = iterator2.next();
                                if (iterator2.hasNext()) {
                                    long maxUpdated = ((ConversationRecord) newestElement).updated;
                                    do {
                                        Object candidate = iterator2.next();
                                        long candidateUpdated = ((ConversationRecord) candidate).updated;
                                        if (maxUpdated < candidateUpdated) {
                                            newestElement = candidate;
                                            maxUpdated = candidateUpdated;
                                        }
                                    } while (iterator2.hasNext());
                                }
                            }
                            // The group holds at least two records here, so a newest record always
                            // exists.
                            Intrinsics.checkNotNull(newestElement);
                            ConversationRecord newest = (ConversationRecord) newestElement;
                            // The merged file is named by cacheKey of the newest record's pkg and
                            // title, with ".json" appended below.
                            String keep = ConversationStore.cacheKey(newest.pkg, newest.title);
                            // Keeps only the first 300 messages in combined order and drops the
                            // rest.
                            if (arrayList2.size() > 300) {
                                combined = CollectionsKt.take(combined, 300);
                            }
                            JSONArray m2 = new JSONArray();
                            for (ChatMessage message : (List<ChatMessage>) combined) {
                                // Each side is written as the first character of its enum name
                                // into "s", the same field the parse loop above passes to
                                // parseSide.
                                m2.put(new JSONObject().put("s", String.valueOf(StringsKt.first(message.side.name()))).put("t", message.text));
                            }
                            // Takes the note of the first record, in SortComparator(4) order,
                            // whose note is non-blank; with none, the note becomes the empty
                            // string.
                            Iterator byNote = CollectionsKt.sortedWith(dups, new SortComparator(4)).iterator();
                            Object firstWithNote;
                            do {
                                if (!byNote.hasNext()) {
                                    firstWithNote = null;
                                    break;
                                }
                                firstWithNote = byNote.next();
                            } while (StringsKt.isBlank(((ConversationRecord) firstWithNote).note));
                            ConversationRecord bestNote = (ConversationRecord) firstWithNote;
                            String bnote = bestNote != null ? bestNote.note : null;
                            if (bnote == null) {
                                bnote = "";
                            }
                            // The title is trimmed in the JSON but the untrimmed title went into
                            // cacheKey; "note" is written only when non-blank.
                            JSONObject mergedJson = new JSONObject().put("title", StringsKt.trim(newest.title).toString()).put("pkg", newest.pkg).put("m", m2);
                            if (!StringsKt.isBlank(bnote)) {
                                mergedJson.put("note", bnote);
                            }
                            // A failed write is reported and the group is skipped, so its
                            // files stay on disk when the merged file was not written.
                            try {
                                File directory = store.directory;
                                String fileName = keep + ".json";
                                // If one group member already has this name, it is overwritten in
                                // place rather than deleted.
                                File target = new File(directory, fileName);
                                String json = mergedJson.toString();
                                Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                                FilesKt.writeText(target, json, Charsets.UTF_8);
                            } catch (Throwable th2) {
                                ResultKt.createFailure(th2);
                                // Moves on to the next group without deleting anything from this
                                // one.
                                continue;
                            }
                            // Deletes each group file except the target; merged counts successful
                            // deletions, e.g. three files with none named like the target add 3,
                            // but with one of them as the target they add 2.
                            for (ConversationRecord d2 : (List<ConversationRecord>) dups) {
                                if (!Intrinsics.areEqual(d2.file.getName(), keep + ".json") && d2.file.delete()) {
                                    merged++;
                                }
                            }
                        }
                    }
                    // The store's cachedMessages and currentKey are cleared only when a file was
                    // actually deleted.
                    if (merged > 0) {
                        store.cachedMessages.clear();
                        store.currentKey = null;
                    }
                }
            }

            // Delete files that have no note and no plain-text message; unreadable files are kept.
            ConversationStore store2 = getStore();
            int invalidRemoved;
            synchronized (store2) {
                // Listing again after the merge pass means the newly written merged files are also
                // checked.
                File[] listFiles2 = store2.directory.listFiles(new JsonFileFilter(2));
                if (listFiles2 == null) {
                    invalidRemoved = 0;
                } else {
                    invalidRemoved = 0;
                    for (File file2 : listFiles2) {
                        Object outcome;
                        try {
                            Intrinsics.checkNotNull(file2);
                            JSONObject obj3 = new JSONObject(FilesKt.readText(file2, Charsets.UTF_8));
                            String mnote2 = obj3.optString("note", "");
                            Intrinsics.checkNotNullExpressionValue(mnote2, "optString(...)");
                            boolean useful;
                            // A non-blank note alone is enough to keep the file.
                            if (!StringsKt.isBlank(mnote2)) {
                                useful = true;
                            } else {
                                useful = false;
                                // With no "m" array, or an empty one, useful stays false and the
                                // file is deleted.
                                JSONArray marr2 = obj3.optJSONArray("m");
                                if (marr2 != null) {
                                    IntRange indices2 = RangesKt.until(0, marr2.length());
                                    if (!indices2.isEmpty()) {
                                        Iterator it6 = indices2.iterator();
                                        while (it6.hasNext()) {
                                            String text = marr2.getJSONObject(((IntProgressionIterator) it6).nextInt()).optString("t", "");
                                            Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
                                            // The first entry whose "t" passes isPlainText keeps
                                            // the file and ends the scan.
                                            if (ConversationStore.isPlainText(text)) {
                                                useful = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            outcome = useful;
                        } catch (Throwable th3) {
                            // Unreadable JSON, or a non-object entry in "m" that makes
                            // getJSONObject throw, ends up here.
                            outcome = ResultKt.createFailure(th3);
                        }
                        // A failure is replaced by true, so a file that cannot be judged is kept.
                        Boolean fallback = Boolean.TRUE;
                        if (outcome instanceof Failure) {
                            outcome = fallback;
                        }
                        // Only files judged not useful are deleted, and only successful deletions
                        // are counted.
                        if (!(Boolean) outcome && file2.delete()) {
                            invalidRemoved++;
                        }
                    }
                    // Same cache reset as after the merge pass, again only when something was
                    // deleted.
                    if (invalidRemoved > 0) {
                        store2.cachedMessages.clear();
                        store2.currentKey = null;
                    }
                }
            }

            // Build the read-only summary list for the toast.
            List parts = CollectionsKt.createListBuilder(10);
            if (merged > 0) {
                // This count is deleted files, not merged groups.
                parts.add("合并 " + merged + " 条重复");
            }
            if (invalidRemoved > 0) {
                parts.add("清理 " + invalidRemoved + " 条无效");
            }
            // The summary list is frozen before display; it must not be a sub-view with a backing
            // list at this point, or freezing it throws.
            // With no merges and no removals, the empty list is used and no toast is shown.
            List summary = CollectionsKt.build(parts);
            if (!summary.isEmpty()) {
                // Joins the parts with "、", no prefix, postfix or limit, e.g. merged 2 and
                // invalidRemoved 1 give two parts in one short toast.
                Toast.makeText(this, "已" + CollectionsKt.joinToString(summary, "、", "", "", -1, "...", null) + "记录", Toast.LENGTH_SHORT).show();
            }
            // Runs after both passes, so the cards come from whatever listRecords returns once
            // merging and deletion are done.
            refreshList();
        } catch (Throwable thrown) {
            // sneakyThrow never returns; it throws the original object, so the caller sees the
            // same throwable that was caught.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels any coroutine still running in scope before the activity's own teardown.
        CoroutineScopeKt.cancel(this.scope, null);
        super.onDestroy();
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the given object as it is, checked or
        // not.
        throw (T) thrown;
    }
}
