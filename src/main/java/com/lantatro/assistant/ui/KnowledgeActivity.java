/*
 * Builds a scrollable reference screen entirely in code, with no layout resource. onCreate stacks
 * a fixed top bar with a back button and title, a thin divider, and a scroll view. The scroll view
 * holds a headline, a subtitle, four headed sections and a footer. Each section walks one list
 * from CommunicationGuide and wraps every element in a card from addCard, whose contents come from
 * a builder object. The dp helper converts density-independent sizes to pixels for all padding,
 * margins and fixed sizes.
 */
package com.lantatro.assistant.ui;

import listeners.BackClickListener;

import kotlin.Pair;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.app.Activity;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import app.chat2.Craft;
import app.chat2.Effect;
import app.chat2.CommunicationGuide;

import app.chat3.KnowledgeSectionBuilder;
import app.chat3.KnowledgeItemBuilder;

public final class KnowledgeActivity extends Activity {

    /**
     * Appends a bold 15sp header with 20dp above and 8dp below to the end of parent, so the order
     * of calls sets the order of sections on screen.
     */
    public final void addSectionHeader(final LinearLayout parent, final String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextColor(this.getColor(2131034155));
        header.setTextSize(2, 15.0F);
        header.setTypeface(header.getTypeface(), 1);
        header.setPadding(0, this.dp(20), 0, this.dp(8));
        parent.addView(header);
    }

    /**
     * Creates a vertical card that fills the parent's width, wraps its content height and has an
     * 8dp top margin. It then passes the card to builder so the builder can add the card's
     * children. The card is returned without a parent, so the caller must add it to a container.
     */
    public final LinearLayout addCard(final Function1 builder) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(1);
        card.setBackgroundResource(2131165466);
        card.setElevation(this.dp(2));
        card.setPadding(this.dp(16), this.dp(12), this.dp(16), this.dp(12));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = this.dp(8);
        card.setLayoutParams(params);
        builder.invoke(card);
        return card;
    }

    /**
     * A static helper that appends a 13sp text view with 4dp top padding to parent, using the
     * given activity for the context, the colour and the dp conversion.
     */
    public static final void addBodyText(final KnowledgeActivity activity, final LinearLayout parent, final String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(activity.getColor(2131034919));
        textView.setTextSize(2, 13.0F);
        // Adds dp(2) pixels between lines with a multiplier of 1, so at density 3 each line gains
        // 6 pixels.
        textView.setLineSpacing(activity.dp(2), 1.0F);
        textView.setPadding(0, activity.dp(4), 0, 0);
        parent.addView(textView);
    }

    /**
     * Builds a horizontal, vertically centred row with a fixed 36dp tinted icon and a bold 15sp
     * label set 12dp after it, then appends the row to parent.
     */
    public static final void addIconRow(final KnowledgeActivity activity, final LinearLayout parent, final int iconRes, final String text) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(0);
        row.setGravity(16);
        ImageView iv = new ImageView(activity);
        iv.setImageResource(iconRes);
        iv.setColorFilter(activity.getColor(2131034154));
        iv.setBackgroundResource(2131165374);
        iv.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
        // A null content description gives the icon no spoken label, leaving the text beside it to
        // carry the meaning.
        iv.setContentDescription(null);
        iv.setLayoutParams(new LinearLayout.LayoutParams(activity.dp(36), activity.dp(36)));
        row.addView(iv);
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(activity.getColor(2131034918));
        tv.setTextSize(2, 15.0F);
        tv.setTypeface(tv.getTypeface(), 1);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginStart(activity.dp(12));
        tv.setLayoutParams(params);
        row.addView(tv);
        parent.addView(row);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("话术心理学");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        root.setBackgroundColor(this.getColor(2131034153));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(0);
        bar.setGravity(16);
        bar.setBackgroundColor(this.getColor(2131034910));
        bar.setPadding(this.dp(8), this.dp(8), this.dp(16), this.dp(8));
        ImageView ivBack = new ImageView(this);
        ivBack.setImageResource(2131165337);
        ivBack.setColorFilter(this.getColor(2131034918));
        ivBack.setPadding(this.dp(10), this.dp(10), this.dp(10), this.dp(10));
        ivBack.setClickable(true);
        ivBack.setContentDescription("返回");
        ivBack.setLayoutParams(new LinearLayout.LayoutParams(this.dp(44), this.dp(44)));
        ivBack.setOnClickListener(new BackClickListener(4, this));
        bar.addView(ivBack);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("话术心理学");
        tvTitle.setTextColor(this.getColor(2131034918));
        tvTitle.setTextSize(2, 22.0F);
        tvTitle.setTypeface(tvTitle.getTypeface(), 1);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginStart(this.dp(4));
        tvTitle.setLayoutParams(params);
        bar.addView(tvTitle);
        // The bar is added before the divider and the scroll view, so it stays above them and does
        // not scroll.
        root.addView(bar);
        View divider = new View(this);
        divider.setBackgroundColor(this.getColor(2131034215));
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, this.dp(1)));
        root.addView(divider);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        content.setPadding(this.dp(16), this.dp(16), this.dp(16), this.dp(24));
        TextView tvHeadline = new TextView(this);
        tvHeadline.setText("帮你回消息，背后都用了这些");
        tvHeadline.setTextColor(this.getColor(2131034918));
        tvHeadline.setTextSize(2, 22.0F);
        tvHeadline.setTypeface(tvHeadline.getTypeface(), 1);
        content.addView(tvHeadline);
        TextView tvSubtitle = new TextView(this);
        tvSubtitle.setText("生成回复时，AI 会先用心理学读懂对方，再用这些经典沟通技巧组织话术。你也可以学起来。");
        tvSubtitle.setTextColor(this.getColor(2131034919));
        tvSubtitle.setTextSize(2, 13.0F);
        tvSubtitle.setPadding(0, this.dp(4), 0, this.dp(4));
        content.addView(tvSubtitle);
        this.addSectionHeader(content, "一、先读懂对方（心理学读心）");
        // Each element is cast to Pair and its parts to String, so an element of any other type
        // throws ClassCastException and stops onCreate.
        Iterator iterator1 = CommunicationGuide.mindsetTopics.iterator();

        while (iterator1.hasNext()) {
            Pair topic = (Pair) iterator1.next();
            String title = (String) topic.getFirst();
            String body = (String) topic.getSecond();
            // KnowledgeSectionBuilder gets the activity, the two strings and 0 here; the book
            // section below reuses it with 1.
            content.addView(this.addCard(new KnowledgeSectionBuilder(this, title, body, 0)));
        }

        this.addSectionHeader(content, "二、回话技巧（附出处书）");
        Iterator iterator2 = CommunicationGuide.dialogueTips.iterator();

        while (iterator2.hasNext()) {
            Craft tip = (Craft) iterator2.next();
            // KnowledgeItemBuilder takes 0 with a Craft here and 1 with an Effect in the next
            // section.
            content.addView(this.addCard(new KnowledgeItemBuilder(this, 0, tip)));
        }

        this.addSectionHeader(content, "三、常用心理学效应");
        Iterator iterator3 = CommunicationGuide.psychologyEffects.iterator();

        while (iterator3.hasNext()) {
            Effect effect = (Effect) iterator3.next();
            content.addView(this.addCard(new KnowledgeItemBuilder(this, 1, effect)));
        }

        this.addSectionHeader(content, "四、想深入？参考这些书");
        Iterator iterator4 = CommunicationGuide.bookRecommendations.iterator();

        while (iterator4.hasNext()) {
            Pair book = (Pair) iterator4.next();
            String title = (String) book.getFirst();
            String authorDesc = (String) book.getSecond();
            content.addView(this.addCard(new KnowledgeSectionBuilder(this, title, authorDesc, 1)));
        }

        TextView tvFooter = new TextView(this);
        tvFooter.setText("技巧是骨架，真诚才是里子。别硬套，看人看场合。");
        tvFooter.setTextColor(this.getColor(2131034917));
        tvFooter.setTextSize(2, 12.0F);
        tvFooter.setGravity(17);
        tvFooter.setPadding(0, this.dp(16), 0, 0);
        content.addView(tvFooter);
        ScrollView scrollView = new ScrollView(this);
        // A height of 0 with weight 1 gives the scroll view all the vertical space left under the
        // bar and the 1dp divider, so long content scrolls inside that area.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, 0);
        params1.weight = 1.0F;
        scrollView.setLayoutParams(params1);
        // A ScrollView takes a single direct child, so every section is first gathered into
        // content.
        scrollView.addView(content);
        root.addView(scrollView);
        this.setContentView(root);
    }

    // Converts a dp value to pixels using the screen density.
    public final int dp(final int value) {
        // The product is truncated toward zero, not rounded. At density 2.75, dp(12) gives 33 and
        // dp(1) gives 2. At density 0.75, dp(1) gives 0.
        return (int) (value * this.getResources().getDisplayMetrics().density);
    }
}
