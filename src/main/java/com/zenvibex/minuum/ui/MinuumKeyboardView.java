/*
 * Builds and runs the whole soft keyboard surface: a candidate row, the primary key area, 1D and
 * 2D side buttons (shift, delete, disambiguation, symbols), a bottom row with space, enter, number
 * and punctuation keys, and a paged extras strip. initialize has to run once after inflation and
 * before measuring, because onMeasure and most other methods use the service, model and views it
 * sets up. It inflates the candidate stub, finds the child views and attaches touch and click
 * listeners that call back into this view, then applies the theme, layout and height in a fixed
 * order. Which controls show is derived from keyboardModel.isTwoDimensional(), the current
 * KeyboardState and AppSettings each time refreshLayout runs. Heights come from a density scale
 * and settings and are written to three stacked container views, and screen-to-local coordinate
 * mapping uses offsets captured by updateOrigin.
 */
package com.zenvibex.minuum.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.BuildFlags;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.MeasureSpecs;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.extras.ExtraType;
import com.zenvibex.minuum.extras.ExtrasPagerAdapter;
import com.zenvibex.minuum.input.InputController;
import com.zenvibex.minuum.layout.KeyboardState;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.ui.theme.ThemeBase;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.minuumfree.R;

public class MinuumKeyboardView extends LinearLayout implements
		View.OnLayoutChangeListener, CoordinateMapper {
	private View buttonsBarContainer;
	View candidatesBarContainer;
	private View bottomRow;
	private View bottomExtension;
	private PrimaryKeyboardView primaryKeyboardView;
	private View primaryKeyboardContainer;
	private CandidatesView candidatesView;

	private View candidateModeSwitchIcon;
	private View candidateModeSwitchOverlay;
	TextView languageLabel;

	Button spaceButton;

	MinuumKeyboardService keyboardService;
	InputController keyboardModel;

	private ThemeCatalog theme;
	private View extrasView;
	private ViewPager extrasViewPager;
	private ExtrasPagerAdapter extraAdapter;

	private RelativeLayout shiftContainer1D;
	private RelativeLayout shiftContainer2D;

	private ImageButton shiftButton1D;
	private ImageButton shiftButton2D;

	private RelativeLayout deleteContainer1D;
	private RelativeLayout deleteContainer2D;

	private ImageButton deleteButton1D;
	private ImageButton deleteButton2D;

	private RelativeLayout symbolsButtonContainer2D;

	private ImageButton symbolsButton;

	private boolean disambigHidden;
	private RelativeLayout disambigContainer;
	private ImageButton disambigButton;

	boolean hidden;
	private int paddingLeft;
	private int paddingRight;

	boolean candidatesHidden;
	private ImageView keyboardImageBackground;
	private View keyboardContainer;
	private View keyboardBgClippingFrame;

	private ImageView commaSubIcon;
	private ImageButton numButton;
	private ImageButton periodButton;
	private ImageButton commaButton;

	/**
	 * Pixels per dp: a 320 dpi screen gives 2.0 here and 1.0 for halfScaleUnit. Field initializers
	 * run after the superclass constructor, so getResources() is already available.
	 */
	private final float scale = this.getResources().getDisplayMetrics().densityDpi / 160.0f;
	private final float halfScaleUnit = scale * 0.5f;
	/**
	 * Starts at halfScaleUnit and changes only through setVelocityScale.
	 */
	private float velocityScale = halfScaleUnit;

	private ImageButton enterButton;
	private PopupWindow snippetExpandedPopup;
	
	/**
	 * Screen position of this view as captured by updateOrigin. The coordinate conversions use
	 * these values until the next updateOrigin call.
	 */
	private int offsetX;
	private int offsetY;

	private OnTouchListener modeButtonTouchListener;

	private OnTouchListener deleteButtonTouchListener;

	private PrimaryKeyboardAnimator transitionManager;

	/**
	 * Created in initialize and refreshed on every layout change of this view.
	 */
	KeyboardPositionController insetManager;

	public MinuumKeyboardView(Context context) {
		super(context);
	}

	public MinuumKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpecs.adjustWidthSpec(this, widthMeasureSpec), heightMeasureSpec);
		// Fullscreen mode keeps the height from the normal measure pass. Otherwise the height is
		// forced to the device default keyboard height, whatever the children asked for. Both
		// paths use the width spec as adjusted by MeasureSpecs.
		if (keyboardService.isFullscreenMode()) return;
		setMeasuredDimension(getMeasuredWidth(), DeviceUtils.getKeyboardHeightDefault(this));
	}

	public void initialize(MinuumKeyboardService service, ThemeCatalog theme) {
		this.keyboardService = service;
		this.keyboardModel = service.getInputController();
		// Built before this view registers as a layout listener, so onLayoutChange always has an
		// inset manager to update.
		this.insetManager = new KeyboardPositionController(this.keyboardModel, this);

		this.addOnLayoutChangeListener(this);

		this.theme = theme;

		ViewStub candidatesBarStub = (ViewStub) this.findViewById(R.id.candidates_bar_view_stub);
		candidatesBarStub.setLayoutResource(R.layout.ime_candidates_row);
		// A ViewStub leaves the hierarchy once inflated, so a second initialize call would not
		// find it here.
		this.candidatesBarContainer = candidatesBarStub.inflate();

		extraAdapter = new ExtrasPagerAdapter(this.getContext(), this.keyboardModel, this.theme);
		// This registration is undone in release.
		keyboardModel.addListener(extraAdapter);

		// The tutorial's key controller is handed to most button listeners, so the tutorial can
		// switch individual keys on or off.
		KeyEnabledController keyController = service.getInputController().getTutorial();

		primaryKeyboardView = (PrimaryKeyboardView) this
				.findViewById(R.id.keyboard_view);
		primaryKeyboardContainer = findViewById(R.id.keyboard_view_container);
		candidatesView = (CandidatesView) this.findViewById(R.id.horzScrollView);

		keyboardImageBackground = (ImageView) this.findViewById(R.id.keyboard_image_background);
		keyboardContainer = this.findViewById(R.id.keyboard_container);
		keyboardBgClippingFrame = this.findViewById(R.id.keyboard_bg_clipping_frame);
		candidateModeSwitchIcon = this.findViewById(R.id.candidate_modeswitch_icon);
		candidateModeSwitchOverlay = this
				.findViewById(R.id.candidate_modeswitch_overlay);

		transitionManager = new PrimaryKeyboardAnimator(keyboardModel);
		languageLabel = (TextView) this.findViewById(R.id.current_lang_indicator);

		// One listener instance of each kind serves both the 1D and the 2D button. The getters
		// below hand out these same instances.
		modeButtonTouchListener = new ShiftTouchListener(this, keyController);
		deleteButtonTouchListener = new DeleteTouchListener(this, keyController);

		KeyDownTouchListener keyDownListener = new KeyDownTouchListener(this);
	
		shiftContainer1D = (RelativeLayout) this
				.findViewById(R.id.shift_container_1D);
		// Both 1D and 2D containers hold a child with the id shift_button, so each lookup is
		// scoped to its own container.
		shiftButton1D = (ImageButton) shiftContainer1D.findViewById(R.id.shift_button);
		shiftButton1D.setOnTouchListener(modeButtonTouchListener);

		shiftContainer2D = (RelativeLayout) this.findViewById(R.id.shift_container_2D);
		shiftButton2D = (ImageButton) shiftContainer2D.findViewById(R.id.shift_button);
		shiftButton2D.setOnTouchListener(modeButtonTouchListener);

		deleteContainer1D = (RelativeLayout) this
				.findViewById(R.id.delete_container_1D);
		deleteButton1D = (ImageButton) deleteContainer1D
				.findViewById(R.id.delete_button);
		deleteButton1D.setOnTouchListener(deleteButtonTouchListener);

		deleteContainer2D = (RelativeLayout) this
				.findViewById(R.id.delete_container_2D);
		deleteButton2D = (ImageButton) deleteContainer2D
				.findViewById(R.id.delete_button);
		deleteButton2D.setOnTouchListener(deleteButtonTouchListener);

		symbolsButtonContainer2D = (RelativeLayout) this
				.findViewById(R.id.symbols_button_container_2D);

		// Disambiguation starts hidden. updateDisambig and setDisambigHidden change it later, and
		// refreshLayout reads the flag.
		disambigHidden = true;
		disambigContainer = (RelativeLayout) this.findViewById(R.id.disambig_container);
		disambigButton = (ImageButton) disambigContainer.findViewById(R.id.disambig_button);
		disambigButton.setOnTouchListener(keyDownListener);

		bottomRow = this.findViewById(R.id.bottomrow);
		// Starting visibility only. refreshLayout also shows the bottom row in 2D mode even when
		// the spacebar setting is off.
		bottomRow.setVisibility(AppSettings.isSpacebarEnabled() ? View.VISIBLE : View.GONE);
		
		if (BuildFlags.weightedSideButtons) {
			// Zero width with weight 0.2 makes the LinearLayout hand out horizontal space by
			// weight instead of by the buttons' own sizes.
			shiftContainer1D.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.2f));
			deleteContainer1D.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.2f));
		}

		primaryKeyboardView.initialize(this.keyboardService, theme);
		candidatesView.attach(this.keyboardService, theme);

		periodButton = (ImageButton) this.findViewById(R.id.periodbutton);
		ViewUtils.setupButton(periodButton);
		periodButton.setOnTouchListener(new PeriodTouchListener(this, keyController));

		commaButton = (ImageButton) this.findViewById(R.id.commabutton);
		ViewUtils.setupButton(commaButton);
		commaButton.setOnTouchListener(new CommaTouchListener(this, keyController));
		commaSubIcon = (ImageView) this.findViewById(R.id.comma_sub);

		spaceButton = (Button) this.findViewById(R.id.spacebutton);
		ViewUtils.setupButton(spaceButton);
		spaceButton.setOnTouchListener(new SpacebarTouchListener(this, keyController));
		spaceButton.setOnClickListener(new SpaceButtonClickListener(this, keyController));
		spaceButton.setLongClickable(true);
		spaceButton.setOnLongClickListener(new KeyboardLongClickListener(this));
		// Needs both spaceButton and languageLabel, so it runs only after both have been looked
		// up.
		updateLanguageLabel();

		enterButton = (ImageButton) this.findViewById(R.id.enterbutton);
		ViewUtils.setupButton(enterButton);
		enterButton.setOnTouchListener(new EnterButtonTouchListener(this, keyController));
		enterButton.setOnClickListener(new EnterClickListener(this, keyController));

		numButton = (ImageButton) this.findViewById(R.id.numbutton);
		ViewUtils.setupButton(numButton);
		numButton.setOnTouchListener(new NumModeTouchListener(this, keyController));
		numButton.setOnClickListener(new LayerSwitchClickListener(this, keyController));

		symbolsButton = (ImageButton) this.findViewById(R.id.symbols_button);
		ViewUtils.setupButton(symbolsButton);
		symbolsButton.setOnTouchListener(new NoopTouchListener(this));
		symbolsButton.setOnClickListener(new ActionClickListener(this));

		extrasView = findViewById(R.id.extras_view);
		extrasViewPager = (ViewPager) findViewById(R.id.extras_view_pager);
		extrasViewPager.setAdapter(this.extraAdapter);
		// The adapter is attached first so the pager is in place when the pages load.
		this.extraAdapter.reload();

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.extras_pager_indicator);
		indicator.setViewPager(extrasViewPager);
		// The indicator takes the page change listener and forwards page changes to the adapter.
		indicator.setOnPageChangeListener(extraAdapter);

		this.bottomExtension = this.findViewById(R.id.bottom_extension);
		// Tints the bottom extension so its touch area can be seen while the SHOW_TOUCHABLE_REGION
		// setting is on.
		if (BoolSetting.SHOW_TOUCHABLE_REGION.getValue()) {
			bottomExtension.setBackgroundColor(0x330000CC);
		}

		// On API level 10 and below, the root padding is cleared.
		if (android.os.Build.VERSION.SDK_INT <= 10) {
			this.setPadding(0, 0, 0, 0);
		}

		// Adding 0.5 before the int cast rounds to the nearest pixel. A half scale of 1.5 and a
		// setting of 41 give 61.5 + 0.5 = 62.
		LinearLayout.LayoutParams candidatesHeightParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (this
						.getHalfScale() * AppSettings.getCandidatesHeight() + 0.5f));
		this.candidatesBarContainer.setLayoutParams(candidatesHeightParams);
		LinearLayout.LayoutParams bottomRowHeightParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.getHalfScale()
						* AppSettings.getSpacebarHeight() + 0.5f) + 10);
		// setBottomRowPadding on the next line sets the same height again, and refreshLayout later
		// swaps the fixed 10 for getSpaceBarOffset().
		this.bottomRow.setLayoutParams(bottomRowHeightParams);
		setBottomRowPadding(10);
	
		// Order matters here: extras visibility first, because the height includes the extras
		// strip, then theme, then layout. updateKeyboardHeight runs last so the final height sees
		// the candidate row state that refreshLayout set.
		updateExtrasVisibility();

		this.scrollToCurrentExtra();
		applyTheme();
		refreshLayout();
		updateKeyboardHeight();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Fires on any change of this view's bounds, so the insets follow size and position
		// changes.
		insetManager.updateInsets();
	}

	public void updateDisambig() {
		// Precise input hides the disambiguation button, and any other mode shows it, though it
		// only appears in 2D mode.
		if (keyboardModel.isPreciseInput()) {
			this.setDisambigHidden(true);
		} else {
			this.setDisambigHidden(false);
		}
	}

	/**
	 * Sets only horizontal padding and forces top and bottom to 0. It skips the framework call
	 * when the values are unchanged, which avoids a needless layout pass, but it stores the new
	 * values either way.
	 */
	public void setPadding(int left, int right) {
		if (left != paddingLeft || right != paddingRight) {
			this.setPadding(left, 0, right, 0);
		}
		paddingLeft = left;
		paddingRight = right;
	}

	/**
	 * The adapter in the pager is the same extraAdapter set in initialize.
	 */
	public void refreshExtras() {
		((ExtrasPagerAdapter) extrasViewPager.getAdapter()).reload();
	}
	
	/**
	 * Updates the model's extras flag and then the height, because computeKeyboardHeightWithExtra
	 * adds a 36dp strip only when extras are enabled.
	 */
	public void updateExtrasVisibility() {
		if (AppSettings.isExtrasEnabled()) {
			this.extrasView.setVisibility(View.VISIBLE);
		} else {
			this.extrasView.setVisibility(View.GONE);
		}
		keyboardModel.setExtrasShown(AppSettings.isExtrasEnabled());
		this.updateKeyboardHeight();
	}

	/**
	 * Does nothing when the stored extra name maps to no type. Otherwise it finds the type's
	 * position among the enabled types and moves the pager there only if it is not already on that
	 * page.
	 */
	public void scrollToCurrentExtra() {
		String extraName = AppSettings.getActiveExtra();
		ExtraType type = ExtrasPagerAdapter.typeOf(extraName);

		if (type != null) {
			int index = ((ExtrasPagerAdapter) extrasViewPager.getAdapter()).enabledTypes().indexOf(type);
			if (extrasViewPager.getCurrentItem() != index) {
				extrasViewPager.setCurrentItem(index);
			}
			// Compares against the number of page views the pager holds right now, not against the
			// adapter's page count.
			if (index >= extrasViewPager.getChildCount()) {
				MinuumLogger.instance.warn("Tried to scroll extras to invalid index");
			}
		}
	}
	
	/**
	 * Bottom row height is the rounded spacebar height plus the extra amount. With a half scale of
	 * 1.0 and a spacebar setting of 80, that is 90 in 1D and 100 in 2D when called with
	 * getSpaceBarOffset(). It finds the row by id, which is the same view as bottomRow.
	 */
	private void setBottomRowPadding(int extraPaddingAmount) {
		int spacebarPadding = (int) (this.getHalfScale()
				* AppSettings.getSpacebarHeight() + 0.5f);
		this.findViewById(R.id.bottomrow).setLayoutParams(
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						spacebarPadding + extraPaddingAmount));
	}

	void handleTouch(MotionEvent motionEvent) {
		// Uses the standard keypress sound, and like handleTouchDown reacts only to a down event.
		handleTouchDown(motionEvent, AudioManager.FX_KEYPRESS_STANDARD);
	}

	void handleTouchDown(MotionEvent motionEvent, int soundId) {
		// Masking drops the pointer index bits. Only the first-finger down triggers feedback, with
		// full-strength vibration and the given sound, and every other action is ignored.
		if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			keyboardModel.vibrate(1.0f);
			keyboardModel.playSoundEffect(soundId);
		}
	}

	public View getButtonsBarContainer() {
		return buttonsBarContainer;
	}

	public CandidatesView getCandidatesView() {
		return candidatesView;
	}

	public View getCandidatesBarContainer() {
		return candidatesBarContainer;
	}

	public View getCandidateModeSwitchOverlay() {
		return candidateModeSwitchOverlay;
	}

	public View getBottomExtensionView() {
		return bottomExtension;
	}

	public PrimaryKeyboardView getPrimaryKeyboardView() {
		return primaryKeyboardView;
	}


	public ImageButton getShift2DButton() {
		return shiftButton2D;
	}

	public ImageButton getShift1DButton() {
		return shiftButton1D;
	}

	public RelativeLayout getShift2DButtonContainer() {
		return shiftContainer2D;
	}

	/**
	 * Returns the symbols container, which sits in the same slot as the 2D shift container and is
	 * shown in its place on layouts where shift is hidden.
	 */
	public RelativeLayout getShift2DPunctContainer() {
		return symbolsButtonContainer2D;
	}

	public RelativeLayout getShiftButtonContainer() {
		// These mode-dependent getters pick the 1D or 2D view from the model's current mode, so a
		// result kept across a mode switch can point to a hidden view.
		return keyboardModel.isTwoDimensional() ? shiftContainer2D : shiftContainer1D;
	}

	public ImageButton getShiftButton() {
		return keyboardModel.isTwoDimensional() ? shiftButton2D : shiftButton1D;
	}

	public ImageButton getDisambigButton() {
		return disambigButton;
	}

	public ImageButton getCommaButton() {
		return commaButton;
	}

	public ImageButton getPeriodButton() {
		return periodButton;
	}

	public RelativeLayout getDelete2DButtonContainer() {
		return deleteContainer2D;
	}

	public ImageButton getDelete2DButton() {
		return deleteButton2D;
	}

	public ImageButton getDelete1DButton() {
		return deleteButton1D;
	}

	public RelativeLayout getDeleteButtonContainer() {
		return keyboardModel.isTwoDimensional() ? deleteContainer2D : deleteContainer1D;
	}

	public ImageButton getDeleteButton() {
		return keyboardModel.isTwoDimensional() ? deleteButton2D : deleteButton1D;
	}

	public Button getSpaceButton() {
		return spaceButton;
	}

	public ImageButton getEnterButton() {
		return this.enterButton;
	}

	/**
	 * Expects a bare action value. A value that still carries IME flag bits matches no case and
	 * gets the plain enter icon, as do DONE, NONE and any unlisted action. PREVIOUS and NEXT show
	 * left and right cursor arrows.
	 */
	public void setEnterKeyAction(int action) {
		switch (action) {
		case EditorInfo.IME_ACTION_GO: {
			enterButton.setImageResource(R.drawable.ime_action_go);
			break;
		}
		case EditorInfo.IME_ACTION_SEARCH: {
			enterButton.setImageResource(R.drawable.ime_action_search);
			break;
		}
		case EditorInfo.IME_ACTION_SEND: {
			enterButton.setImageResource(R.drawable.ime_action_send);
			break;
		}
		case EditorInfo.IME_ACTION_PREVIOUS: {
			enterButton.setImageResource(R.drawable.bonus_cursor_left);
			break;
		}
		case EditorInfo.IME_ACTION_NEXT: {
			enterButton.setImageResource(R.drawable.bonus_cursor_right);
			break;
		}
		default: {
			enterButton.setImageResource(R.drawable.icon_enter);
			break;
		}
		}
	}

	public ImageButton getNumButton() {
		return this.numButton;
	}

	public View getBottomRow() {
		return this.bottomRow;
	}

	public View getExtrasView() {
		return extrasView;
	}

	public ExtrasPagerAdapter getExtraAdapter() {
		return extraAdapter;
	}

	public void updateLanguageLabel() {
		// The language summary appears only when more than one language pack is installed. It goes
		// on both the spacebar and the separate label, and refreshLayout decides which of the two
		// is visible.
		if (((MinuumApplication) this.getContext().getApplicationContext()).getLanguageManager().listInstalledPacks().size() > 1) {
			String languageLabelSummary = AppSettings.getLanguageSummary();
			languageLabel.setText(languageLabelSummary);
			spaceButton.setText(languageLabelSummary);
		} else {
			spaceButton.setText("");
			languageLabel.setText("");
		}
	}

	/**
	 * Children refresh first and this view's own styling is applied after them. The primary
	 * keyboard is only flagged for redraw, not redrawn here.
	 */
	public void refreshViews() {
		candidatesView.applyTheme(true);
		primaryKeyboardView.setRedrawPending(true);
		extraAdapter.refreshPanels();
		applyTheme();
	}
	
	/**
	 * Style objects return themselves from applyTo, which allows the chained calls. The 1D and 2D
	 * shift icons are both styled because both containers stay in the layout whatever the current
	 * mode is.
	 */
	private void applyTheme() {
		extrasViewPager.setBackgroundColor(theme.getTheme().getExtrasBackgroundColor());
		bottomRow.setBackgroundColor(theme.getTheme().getBottomRowColor());
		keyboardImageBackground.setImageDrawable(theme.getBackgroundDrawable());
		primaryKeyboardContainer.setBackgroundColor(theme.getTheme().getKeyboardColor());
		candidateModeSwitchOverlay.setBackgroundColor(theme.getTheme().getOverlayColor());
		// The mode-switch overlay is hidden each time the theme is applied.
		candidateModeSwitchOverlay.setVisibility(View.GONE);
		
		theme.modeSwitchIconStyle().applyTo(candidateModeSwitchIcon);
		
		theme.actionButtonStyle()
			.applyTo(numButton)
			.applyTo(commaButton)
			.applyTo(periodButton)
			.applyTo(enterButton);
			
		theme.symbolsButtonStyle().applyTo(symbolsButton);
		theme.spaceButtonStyle().applyTo(spaceButton);
		theme.languageLabelStyle().applyTo(languageLabel);
		theme.subIconStyle()
			.applyTo(findViewById(R.id.comma_sub))
			.applyTo(findViewById(R.id.period_sub))
			.applyTo(shiftContainer1D.findViewById(R.id.shift_icon_ellipsis))
			.applyTo(getShift2DButtonContainer().findViewById(R.id.shift_icon_ellipsis))
			.applyTo(shiftContainer1D.findViewById(R.id.shift_icon_outline))
			.applyTo(getShift2DButtonContainer().findViewById(R.id.shift_icon_outline))
			.applyTo(shiftContainer1D.findViewById(R.id.shift_icon_full_icon))
			.applyTo(getShift2DButtonContainer().findViewById(R.id.shift_icon_full_icon));
		
		theme.sideButton1DStyle()
			.applyTo(this.deleteButton1D)
			.applyTo(this.shiftButton1D);
		
		// The comma key's sub-icon depends on whether the bonus panel shortcut setting is on.
		commaSubIcon.setImageResource(AppSettings.isBonusPanelShortcut() ?
				R.drawable.icon_star : R.drawable.icon_smiley);
		
		theme.sideButton2DStyle()
			.applyTo(this.deleteButton2D)
			.applyTo(this.shiftButton2D);
		
		theme.highlightStyle()
			.applyTo(this.shiftContainer1D.findViewById(R.id.shift_icon_glow))
			.applyTo(this.shiftContainer1D.findViewById(R.id.shift_icon_full_highlight))
			.applyTo(this.getShift2DButtonContainer().findViewById(R.id.shift_icon_glow))
			.applyTo(this.getShift2DButtonContainer().findViewById(R.id.shift_icon_full_highlight))
			.applyTo(this.disambigContainer.findViewById(R.id.disambig_button_on));
		
		theme.candidatesBarStyle().applyTo(this.candidatesBarContainer);
	}

	/**
	 * Only the container for the current mode is updated. Its four layered icons are set per
	 * state: NORMAL and FORCE_LOWER show just the outline, SHIFT shows just the full highlight,
	 * and CAPS_LOCK shows the full icon with the glow. Any other state leaves them as they are.
	 */
	public void updateShiftIcons(ShiftState shiftMode, boolean changeModeRequested) {
		MinuumLogger.instance.debug("here with mode:" + shiftMode + " pressed:" + changeModeRequested);
		ImageView outlineIcon = (ImageView) getShiftButtonContainer()
				.findViewById(R.id.shift_icon_outline);
		ImageView fullIcon = (ImageView) getShiftButtonContainer()
				.findViewById(R.id.shift_icon_full_icon);
		ImageView fullHighlight = (ImageView) getShiftButtonContainer()
				.findViewById(R.id.shift_icon_full_highlight);
		ImageView glowIcon = (ImageView) getShiftButtonContainer()
				.findViewById(R.id.shift_icon_glow);
		switch (shiftMode) {
		case FORCE_LOWER:
		case NORMAL:
			outlineIcon.setVisibility(View.VISIBLE);
			fullIcon.setVisibility(View.GONE);
			fullHighlight.setVisibility(View.GONE);
			glowIcon.setVisibility(View.GONE);
			break;
		case SHIFT:
			outlineIcon.setVisibility(View.GONE);
			fullIcon.setVisibility(View.GONE);
			fullHighlight.setVisibility(View.VISIBLE);
			glowIcon.setVisibility(View.GONE);
			break;
		case CAPS_LOCK:
			outlineIcon.setVisibility(View.GONE);
			fullIcon.setVisibility(View.VISIBLE);
			fullHighlight.setVisibility(View.GONE);
			glowIcon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// After the icon swap, the model's keyboard view is redrawn and both shift buttons lose
		// their pressed look, whichever mode is active.
		keyboardModel.getKeyboardView().invalidate();
		shiftButton2D.setPressed(false);
		shiftButton1D.setPressed(false);
	}

	/**
	 * Extra pixels added below the spacebar: 20 in 2D, 10 in 1D. setBottomRowPadding and
	 * computeKeyboardHeightWithExtra both use it, so the laid-out and computed heights agree.
	 */
	int getSpaceBarOffset() {
		return this.keyboardModel.isTwoDimensional() ? 20 : 10;
	}

	/**
	 * The number key shows the number icon on letters and the letters icon elsewhere. The symbols
	 * key shows the symbols icon on the number layout and the number icon elsewhere. In 2D, the
	 * shift slot holds shift on letters and the symbols button otherwise.
	 */
	public void updateNumAndSymbolsButtons() {
		boolean is2d = keyboardModel.isTwoDimensional();
		KeyboardState keyboardState = keyboardModel.getKeyboardLayout();

		if (keyboardModel.getKeyboardLayout().isLetters()) {
			this.getNumButton().setImageDrawable(this.getResources().getDrawable(R.drawable.icon_num));
		} else {
			this.getNumButton().setImageDrawable(this.getResources().getDrawable(R.drawable.icon_qaz));
		}

		if (keyboardModel.getKeyboardLayout().isNumbers()) {
			this.symbolsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_symbols));
		} else {
			this.symbolsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_num));
		}

		if (is2d) {
			if (keyboardState.isLetters()) {
				this.shiftContainer2D.setVisibility(View.VISIBLE);
				this.symbolsButtonContainer2D.setVisibility(View.GONE);
			} else {
				this.shiftContainer2D.setVisibility(View.GONE);
				this.symbolsButtonContainer2D.setVisibility(View.VISIBLE);
			}
		}
	}

	public void refreshLayout() {
		boolean is2d = this.keyboardModel.isTwoDimensional();
		// The bottom row always shows in 2D, and in 1D only when the spacebar is enabled.
		boolean shouldShowBottomRow = is2d || AppSettings.isSpacebarEnabled();
		KeyboardState keyboardState = this.keyboardModel.getKeyboardLayout();
		setBottomRowPadding(getSpaceBarOffset());

		// The label is visible only in 1D with the spacebar off, where the spacebar text cannot be
		// seen.
		if (AppSettings.isSpacebarEnabled()) {
			languageLabel.setVisibility(View.GONE);
		} else if (is2d) {
			languageLabel.setVisibility(View.GONE);
		} else {
			languageLabel.setVisibility(View.VISIBLE);
		}

		this.bottomRow.setVisibility(shouldShowBottomRow ? View.VISIBLE : View.GONE);

		int shiftContainerVisibility = is2d ? View.GONE : View.VISIBLE;
		int deleteContainerVisibility = is2d ? View.VISIBLE : View.GONE;

		shiftContainer1D.setVisibility(shiftContainerVisibility);
		// In 1D, shift and delete both follow the same visibility. In 2D both 1D containers are
		// gone and the 2D delete container shows instead.
		deleteContainer1D.setVisibility(shiftContainerVisibility);

		if (is2d) {
			// In 2D the symbols button takes the shift slot only on the number layout.
			if (!keyboardState.isNumbers()) {
				shiftContainer2D.setVisibility(View.VISIBLE);
				symbolsButtonContainer2D.setVisibility(View.GONE);
			} else {
				shiftContainer2D.setVisibility(View.GONE);
				symbolsButtonContainer2D.setVisibility(View.VISIBLE);
			}
		} else {
			shiftContainer2D.setVisibility(View.GONE);
			symbolsButtonContainer2D.setVisibility(View.GONE);
		}

		deleteContainer2D.setVisibility(deleteContainerVisibility);

		if (is2d) {
			// In precise 2D mode the disambiguation container keeps whatever visibility it already
			// had.
			if (this.keyboardModel.isNotPreciseMode()) {
				disambigContainer.setVisibility(disambigHidden ? View.GONE : View.VISIBLE);
			}
		} else {
			disambigContainer.setVisibility(View.GONE);
		}

		// The key area relayouts and the service rechecks fullscreen mode. Then the candidate row
		// setting is applied without animation, which also recomputes the height.
		this.primaryKeyboardView.relayout();

		keyboardService.updateFullscreenMode();

		setCandidatesHidden(AppSettings.isRemoveCandidatesRow(), false);
	}

	/**
	 * The flag is always stored, but visibility changes only in 2D. In 1D the stored value waits
	 * for a later refreshLayout.
	 */
	public void setDisambigHidden(boolean disambigHidden) {
		this.disambigHidden = disambigHidden;
		if (keyboardModel.isTwoDimensional()) {
			disambigContainer.setVisibility(disambigHidden ? View.GONE : View.VISIBLE);
		}
	}

	public void setCandidatesHiddenNoAnimation(boolean hidden) {
		setCandidatesHidden(hidden, false);
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		// INVISIBLE keeps the view's layout space. The hidden flag also makes getVisibleHeight and
		// computeKeyboardHeightWithExtra return 0.
		this.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * The flag is set before any height work, so each updateKeyboardHeight call here already
	 * leaves out the candidate row. Any running slide is cancelled first. Nothing is animated when
	 * the row is already in the target state.
	 */
	public void setCandidatesHidden(boolean hidden, boolean animate) {
		candidatesHidden = hidden;
		candidatesBarContainer.clearAnimation();

		final int targetHiddenState = hidden ? View.GONE : View.VISIBLE;
		if (candidatesBarContainer.getVisibility() != targetHiddenState) {
			if (!animate) {
				candidatesBarContainer.setVisibility(targetHiddenState);
				updateKeyboardHeight();
			} else if (hidden) {
				// Hiding slides the row down by its own height over 150 ms. fillAfter keeps it
				// there until the listener, which gets the target state, finishes the change.
				candidatesBarContainer.setY(0);
				TranslateAnimation slide = new TranslateAnimation(0, 0, 0,
						candidatesBarContainer.getHeight());
				slide.setDuration(150);
				slide.setFillAfter(true);
				slide.setAnimationListener(new VisibilityAnimationListener(this,
						targetHiddenState));
				this.candidatesBarContainer.startAnimation(slide);
			} else {
				// Showing makes the row visible first, then slides it up from one row-height
				// below. fillBefore holds it at that start offset before the first frame.
				candidatesBarContainer.setVisibility(targetHiddenState);
				TranslateAnimation slide = new TranslateAnimation(0, 0,
						candidatesBarContainer.getHeight(), 0);
				slide.setDuration(150);
				slide.setFillBefore(true);
				slide.setAnimationListener(new RefreshAnimationListener(this));
				this.candidatesBarContainer.startAnimation(slide);
			}
		}
		// Runs in every case, so the total height changes at once even while a hide slide is still
		// playing.
		updateKeyboardHeight();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The window token is handed to the model on attach, and onDetachedFromWindow reverses
		// this.
		keyboardModel.onServiceBound(this.getWindowToken());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.keyboardModel.onServiceUnbound();
	}

	public void setDisambigSwitch(boolean status) {
		View onView = disambigContainer.findViewById(R.id.disambig_button_on);
		View offView = disambigContainer.findViewById(R.id.disambig_button_off);
		// Toggling with INVISIBLE keeps both on and off views in the layout, so the button does
		// not shift when it switches.
		if (status) {
			onView.setVisibility(View.VISIBLE);
			offView.setVisibility(View.INVISIBLE);
		} else {
			onView.setVisibility(View.INVISIBLE);
			offView.setVisibility(View.VISIBLE);
		}
	}

	public void release() {
		// Undoes the two registrations made in initialize.
		this.removeOnLayoutChangeListener(this);
		this.keyboardModel.removeListener(extraAdapter);
	}

	@Override
	public final void updateOrigin() {
		// The model fills in this view's screen position. The conversions below add or subtract
		// it: with offsetY 1200, screen y 1350 maps to local 150, and local 150 maps back to 1350.
		int[] location = new int[2];
		this.keyboardModel.getViewLocation(this, location);
		offsetX = location[0];
		offsetY = location[1];
	}

	@Override
	public final int toLocalX(int screenX) {
		return screenX - offsetX;
	}

	public final int toLocalY(int screenY) {
		return screenY - offsetY;
	}

	@Override
	public final int toScreenX(int localX) {
		return offsetX + localX;
	}

	@Override
	public final int toScreenY(int localY) {
		return offsetY + localY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public final float getVelocityScale() {
		return velocityScale;
	}

	public final void setVelocityScale(float velocityScale) {
		this.velocityScale = velocityScale;
	}

	public final float getScale() {
		return this.scale;
	}

	public final float getHalfScale() {
		// Screens over 7.5 inches get 1.6 times the unit. At 320 dpi that is 1.6 instead of 1.0.
		// The screen size is looked up again on every call.
		return ViewUtils.getScreenSizeInches(getResources()) > 7.5 ? 1.6f * this.halfScaleUnit
				: this.halfScaleUnit;
	}

	public View.OnTouchListener getModeButtonTouchListener() {
		return modeButtonTouchListener;
	}

	public View.OnTouchListener getDeleteButtonTouchListener() {
		return deleteButtonTouchListener;
	}

	public int getVisibleHeight() {
		// Returns 0 while hidden. Before the container has a height, it uses the computed height
		// including the key area. Otherwise it is the container height minus the bottom extension.
		return hidden ? 0 : getKeyboardContainer().getHeight() == 0 ? 
				getKeyboardHeightFor(keyboardModel.isTwoDimensional(), true) 
				: getKeyboardContainer().getHeight() - this.bottomExtension.getHeight();
	}

	public int getVisibleWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	public int getVisibleTop() {
		int[] loc = new int[2];
		getKeyboardContainer().getLocationInWindow(loc);
		// A window y of 0 is treated as not yet laid out, and the top is estimated as the default
		// height minus the computed keyboard height. With a default of 900 and a computed height
		// of 700, the top is 200.
		int offset = loc[1] == 0 ? 
			DeviceUtils.getKeyboardHeightDefault(this) - getKeyboardHeightFor(keyboardModel.isTwoDimensional(), true) 
			: loc[1];
		return offset;
	}

	public int getVisibleLeft() {
		return this.getLeft() + this.getPaddingLeft();
	}

	public View getHighestVisibleView() {
		return this.candidatesView;
	}

	public int getKeyboardHeight(boolean is2d) {
		// Includes the key area and the extras strip, and matches getKeyboardHeightFor(is2d,
		// true).
		return computeKeyboardHeight(is2d, true, true);
	}

	public int getKeyboardHeightFor(boolean is2d, boolean includePopups) {
		return computeKeyboardHeight(is2d, includePopups, true);
	}

	public int computeKeyboardHeight(boolean is2d, boolean includePopups, boolean includeExtras) {
		// When includePopups is false, the key area counts as 0 and only the surrounding rows and
		// strip are summed.
		int keyboardHeight = includePopups ? (int) this.primaryKeyboardView.getKeyboardHeight(is2d) : 0;
		return computeKeyboardHeightWithExtra(is2d, includePopups, includeExtras, keyboardHeight);
	}

	/**
	 * Sums the candidate row, key area, bottom row and extras strip. With a half scale of 1.0,
	 * candidates 40, spacebar 80, 2D offset 20, keys 500 and 36dp at density 2 (72 px), the result
	 * is 40 + 500 + 100 + 72 = 712. Hidden candidates or a 1D layout without a spacebar drop those
	 * rows to 0.
	 */
	public int computeKeyboardHeightWithExtra(boolean is2d, boolean includePopups, boolean includeExtras, int baselineKeyboardHeight) {
		if (hidden) return 0;

		int candidatesRowHeight = (int) (this.getHalfScale()
				* AppSettings.getCandidatesHeight() + 0.5f);
		if (candidatesHidden) candidatesRowHeight = 0;

		int bottomRowHeight = (int) (this.getHalfScale()
				* AppSettings.getSpacebarHeight() + 0.5f)
				+ getSpaceBarOffset();
		
		if (!is2d && !AppSettings.isSpacebarEnabled()) bottomRowHeight = 0;

		int bottomExtensionHeight = 0;
		if (includeExtras && AppSettings.isExtrasEnabled()) {
			bottomExtensionHeight = (int) ViewUtils.dpToPixels(this.getContext(), 36);
		}

		return candidatesRowHeight + baselineKeyboardHeight + bottomRowHeight + bottomExtensionHeight;
	}

	public View getKeyboardContainer() {
		return keyboardContainer;
	}

	/**
	 * Pins the key area to a given height and sizes the three stacked views to the total built on
	 * that same baseline. updateKeyboardHeight undoes the pin by going back to WRAP_CONTENT.
	 */
	public void setPrimaryKeyboardContainerHeight(float baselineKeyboardHeight) {
		ViewGroup.LayoutParams primaryKeyboardViewContainerParams = this.primaryKeyboardContainer
				.getLayoutParams();
		primaryKeyboardViewContainerParams.height = (int) baselineKeyboardHeight;
		this.primaryKeyboardContainer
				.setLayoutParams(primaryKeyboardViewContainerParams);
		
		int computedHeight = computeKeyboardHeightWithExtra(keyboardModel.isTwoDimensional(), true, true, (int) baselineKeyboardHeight);
		setViewHeight(keyboardImageBackground, computedHeight);
		setViewHeight(keyboardContainer, computedHeight);
		setViewHeight(keyboardBgClippingFrame, computedHeight);
	}
	
	/**
	 * The existing params are changed and set again, because the setter is what makes the view lay
	 * out with the new height.
	 */
	private void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams params = 
				view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	public void updateKeyboardHeight() {
		ViewGroup.LayoutParams primaryKeyboardViewContainerParams = this.primaryKeyboardContainer
				.getLayoutParams();
		// The key area goes back to sizing itself, and the totals come from the primary view's own
		// reported height for the current mode.
		primaryKeyboardViewContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.primaryKeyboardContainer
				.setLayoutParams(primaryKeyboardViewContainerParams);
		
		int computedHeight = getKeyboardHeight(keyboardModel.isTwoDimensional());
		setViewHeight(keyboardImageBackground, computedHeight);
		setViewHeight(keyboardContainer, computedHeight);
		setViewHeight(keyboardBgClippingFrame, computedHeight);
	}

	public PrimaryKeyboardAnimator getTransitionManager() {
		return this.transitionManager;
	}

	public void setSnippetExpandedPopup(PopupWindow snippetExpandedPopup) {
		this.snippetExpandedPopup = snippetExpandedPopup;
	}

	public PopupWindow getSnippetExpandedPopup() {
		return this.snippetExpandedPopup;
	}

	/**
	 * Runs a one-second ValueAnimator from 0 to 1 and back to 0. The listener gets an HSV array
	 * whose hue is already the accent's, along with the key text color's original saturation and
	 * value.
	 */
	public void startColorAnimation() {
		ThemeBase hsbTheme = theme.getTheme();
		final float[] keyCurrentHsv = new float[3];
		float[] toneHsv = new float[3];
		
		Color.colorToHSV(hsbTheme.getKeyTextColor(), keyCurrentHsv);
		Color.colorToHSV(hsbTheme.getAccentColor(), toneHsv);
		final float oldSaturation = keyCurrentHsv[1];
		final float oldValue = keyCurrentHsv[2];
		// Animate with the accent hue while keeping the key colour's saturation and value
		keyCurrentHsv[0] = toneHsv[0];
		
		// The three values make the animation rise and then return to where it started.
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1f, 0f);
		anim.addUpdateListener(new TextColorAnimatorListener(this,keyCurrentHsv,oldSaturation,oldValue));
		anim.setDuration(1000);
		anim.start();
	}

	public KeyboardPositionController getInsetManager() {
		return insetManager;
	}

	/* Tutorial hooks (added by H8 for tutorial/steps). */

	/** Turns the swipe gestures on the keys on or off, through the keyboard's KeyEnabledController. */
	public void setGesturesEnabled(boolean enabled) {
		// All four swipe directions are toggled together, and taps are left untouched.
		KeyEnabledController keys = keyboardModel.getTutorial();
		keys.setEnabled(com.zenvibex.minuum.tutorial.TutorialKey.KEYBOARD_SWIPE_LEFT, enabled);
		keys.setEnabled(com.zenvibex.minuum.tutorial.TutorialKey.KEYBOARD_SWIPE_RIGHT, enabled);
		keys.setEnabled(com.zenvibex.minuum.tutorial.TutorialKey.KEYBOARD_SWIPE_UP, enabled);
		keys.setEnabled(com.zenvibex.minuum.tutorial.TutorialKey.KEYBOARD_SWIPE_DOWN, enabled);
	}

	private boolean tutorialExpanded;

	/** Set by the tutorial: true between its steps, false while a step runs or once it ends. */
	public void setExpanded(boolean expanded) {
		tutorialExpanded = expanded;
	}

}
