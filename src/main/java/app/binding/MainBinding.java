package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantatro.assistant.R;

/**
 * View binding of res/layout/main.xml: one field per view with an id, found once by bind.
 */
public final class MainBinding {
   public final LinearLayout rootView;
   public final BottomNavigationView bottomNav;
   public final ScrollView pageHome;
   public final ScrollView pageModel;
   public final ScrollView pageMember;
   public final TextView statusText;
   public final Button setupButton;
   public final Button overlayButton;
   public final LinearLayout focusCard;
   public final LinearLayout personaList;
   public final Button addPersonaButton;
   public final Button templateButton;
   public final TextView voiceRow;
   public final LinearLayout refineChips;
   public final Button sceneButton;
   public final Button phraseButton;
   public final Button historyButton;
   public final Button knowledgeButton;
   public final Button practiceButton;
   public final Button setupGuideButton;
   public final TextView modelSummary;
   public final Spinner providerSpinner;
   public final TextView signupLink;
   public final EditText apiKeyInput;
   public final Spinner modelPresetSpinner;
   public final EditText modelInput;
   public final EditText baseUrlInput;
   public final Button saveModelButton;
   public final Button networkCheckButton;
   public final TextView planStatus;
   public final TextView quotaText;
   public final EditText activationCodeInput;
   public final Button activateButton;
   public final Button buyButton;
   public final Button contactButton;

   private MainBinding(View root) {
      this.rootView = (LinearLayout) root;
      this.bottomNav = root.findViewById(R.id.bottomNav);
      this.pageHome = root.findViewById(R.id.pageHome);
      this.pageModel = root.findViewById(R.id.pageModel);
      this.pageMember = root.findViewById(R.id.pageMember);
      this.statusText = root.findViewById(R.id.statusText);
      this.setupButton = root.findViewById(R.id.setupButton);
      this.overlayButton = root.findViewById(R.id.overlayButton);
      this.focusCard = root.findViewById(R.id.focusCard);
      this.personaList = root.findViewById(R.id.personaList);
      this.addPersonaButton = root.findViewById(R.id.addPersonaButton);
      this.templateButton = root.findViewById(R.id.templateButton);
      this.voiceRow = root.findViewById(R.id.voiceRow);
      this.refineChips = root.findViewById(R.id.refineChips);
      this.sceneButton = root.findViewById(R.id.sceneButton);
      this.phraseButton = root.findViewById(R.id.phraseButton);
      this.historyButton = root.findViewById(R.id.historyButton);
      this.knowledgeButton = root.findViewById(R.id.knowledgeButton);
      this.practiceButton = root.findViewById(R.id.practiceButton);
      this.setupGuideButton = root.findViewById(R.id.setupGuideButton);
      this.modelSummary = root.findViewById(R.id.modelSummary);
      this.providerSpinner = root.findViewById(R.id.providerSpinner);
      this.signupLink = root.findViewById(R.id.signupLink);
      this.apiKeyInput = root.findViewById(R.id.apiKeyInput);
      this.modelPresetSpinner = root.findViewById(R.id.modelPresetSpinner);
      this.modelInput = root.findViewById(R.id.modelInput);
      this.baseUrlInput = root.findViewById(R.id.baseUrlInput);
      this.saveModelButton = root.findViewById(R.id.saveModelButton);
      this.networkCheckButton = root.findViewById(R.id.networkCheckButton);
      this.planStatus = root.findViewById(R.id.planStatus);
      this.quotaText = root.findViewById(R.id.quotaText);
      this.activationCodeInput = root.findViewById(R.id.activationCodeInput);
      this.activateButton = root.findViewById(R.id.activateButton);
      this.buyButton = root.findViewById(R.id.buyButton);
      this.contactButton = root.findViewById(R.id.contactButton);
   }

   public static MainBinding inflate(LayoutInflater inflater) {
      return bind(inflater.inflate(R.layout.main, null, false));
   }

   public static MainBinding bind(View root) {
      return new MainBinding(root);
   }
}
