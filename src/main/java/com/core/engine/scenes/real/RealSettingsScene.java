/*
 * Builds a tabbed settings popup whose tabs are a list of toggle settings, a two-step personal
 * data form, an EULA acceptance page and a scrolling info page. Header rectangles switch between
 * tab entities that are built on first use and cached in mTabs, with each tab's touch areas kept
 * in mTouchAreas. showTab makes one tab visible, registers only that tab's areas, moves the close
 * button onto it and stores the choice in preferences under "lastSettingsTag". The data form
 * inputs write straight into a BaseUserData through change listeners. "Continue" validates step
 * one before step two opens, and "Save" validates step two and then sends the data through
 * ServerHelper while a WaitScene is shown.
 */
package com.core.engine.scenes.real;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.buttons.RadioButton;
import com.core.engine.controls.buttons.RadioGroup;
import com.core.engine.controls.entity.ScrollingEntity;
import com.core.engine.controls.input.AbstractInput;
import com.core.engine.controls.input.AbstractInput.OnChangeListener;
import com.core.engine.controls.input.AbstractInput.Validator;
import com.core.engine.controls.input.EditableComponent;
import com.core.engine.controls.input.InputDate;
import com.core.engine.controls.input.InputSpinner;
import com.core.engine.controls.input.InputText;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.scenes.SettingItemInfo;
import com.core.engine.scenes.WaitScene;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class RealSettingsScene extends AbstractChildScene {
    protected static final int MIN_SUPPORT_TEXT_LENGTH = 10;
    public static final int TAB_SETTINGS = 0;
    public static final int TAB_DATA = 1;
    public static final int TAB_EULA = 2;
    public static final int TAB_INFO = 3;
    public static final int TAB_DATA_2 = 4;
    public static final int TAB_NONE = -1;
    /**
     * Evaluated once, when the class is initialised, from the session state at that moment. With
     * the cashier enabled, headers 0 to 3 are built; without it, only the settings header exists.
     * TAB_DATA_2 never gets a header of its own and is reached through the TAB_DATA header.
     */
    public static final int TAB_COUNT = SessionData.getInstance().isCashierEnabled() ? 4 : 1;
    private static final boolean USE_TAB_PRE_LOADING = true;
    /**
     * Returns its input unchanged. It is given to the middle-name field, where the first and last
     * name fields pass null instead.
     */
    protected final static Validator<String> sEmptyValidator = new Validator<String>() {
        @Override
        public String validate(String value) {
            return value;
        }
    };
    /**
     * Obtained once in the constructor. Every data-form change listener writes into this object,
     * and Save hands it to the session.
     */
    private BaseUserData mUserData;
    protected IFont mEditFont;
    protected ITiledTextureRegion mEditRegion;
    protected ITextureRegion mSpinnerArrowRegion;
    private ButtonSprite mCloseButton;
    /**
     * Tab index to the root entity of that tab. It is filled both from showTab and from the
     * preloading runnable on the update thread.
     */
    private final Map<Integer, IEntity> mTabs = new ConcurrentHashMap<>();
    /**
     * Tab root entity to the touch areas that showTab registers only while that tab is active. The
     * info tab adds no entry here.
     */
    private final Map<IEntity, List<ITouchArea>> mTouchAreas = new ConcurrentHashMap<>();
    private ITiledTextureRegion mRadioRegion;
    private ITiledTextureRegion mLargeEditRegion;
    private ITiledTextureRegion mMiddleEditRegion;
    private ITiledTextureRegion mCheckRegion;
    private ScrollingEntity mEulaScroller;
    private ScrollingEntity mInfoScroller;
    /**
     * TAB_NONE makes fillLayout fall back to the tab stored in preferences.
     */
    private int mInitialTabId;
    /**
     * Components of data step one, checked by the Continue button and cleared each time that step
     * is built.
     */
    private List<EditableComponent<?,? extends AbstractInput<?>>> mUserDataComponents1 = new ArrayList<>();
    /**
     * Components of data step two, checked by the Save button. Together with list one, they have
     * their check marks hidden by markComplete.
     */
    private List<EditableComponent<?,? extends AbstractInput<?>>> mUserDataComponents2 = new ArrayList<>();
    /**
     * Decides which data step the TAB_DATA header opens. Continue sets it and Back clears it.
     */
    private boolean mDataSecondStep = false;
    /**
     * When set, accepting the EULA also closes the popup.
     */
    private boolean mAutoClose = false;

    public RealSettingsScene(ComponentFactory componentUtil) {
        super(componentUtil);
        mUserData = SessionData.getInstance().getUserData();
    }

    public void showPopup(int tabId) {
        showPopup(false, tabId);
    }

    /**
     * Both values must be stored before showPopup() runs, because fillLayout reads them when it
     * picks the first tab.
     */
    public void showPopup(boolean autoClose, int tabId) {
        mInitialTabId = tabId;
        mAutoClose = autoClose;
        showPopup();
    }

    @Override
    protected String getShowSoundEvent() {
        return "eventSettings";
    }

    @Override
    protected void fillLayout() {
        // The black rectangle is the parent of every tab background created below, so it must
        // exist before any prepareTab call.
        mBackground = createBlackRect(getBlackAlpha());

        fillRegions();

        // Header hit areas are 145 wide and laid side by side from x 80. With four tabs they start
        // at 80, 225, 370 and 515.
        float x = 80;
        for (int i = 0; i < TAB_COUNT; i++) {
            // The loop index is copied into a final local so the anonymous Runnable can capture
            // it.
            final int tabIndex = i;
            Rectangle rect = mFactory.createRect(x, 50, 145, 60, new Runnable() {
                @Override
                public void run() {
                    // The data header opens whichever step was reached last. After Continue
                    // succeeds it reopens step two until Back is pressed.
                    if((tabIndex == TAB_DATA) || (tabIndex == TAB_DATA_2)) {
                        int mode = (mDataSecondStep ? TAB_DATA_2 : TAB_DATA);
                        showTab(mode);
                    }
                    else{
                        showTab(tabIndex);
                    }
                }
            });
            registerTouchArea(rect);
            x += rect.getWidth();
        }

        // The stored index is clamped into the header range. When TAB_COUNT is 1, this always
        // gives TAB_SETTINGS, even if another index was saved earlier.
        int activeTab = NumberUtil.limit(mFactory.getPreferences().getInt("lastSettingsTag", TAB_SETTINGS), TAB_SETTINGS, TAB_COUNT - 1);
        attachChild(mBackground);
        // Runs before addCloseButton, so on this first call showTab finds mCloseButton still null
        // and skips moving it.
        showTab((mInitialTabId == TAB_NONE) ? activeTab : mInitialTabId);

        mCloseButton = addCloseButton(59, 74);

        if (USE_TAB_PRE_LOADING) {
            // The tabs not shown yet are built on the engine update thread, so the first tab
            // appears without waiting for them. prepareTab returns the cached entity for any tab
            // already present, so no tab is built twice.
            mFactory.getActivity().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 5; i++) {
                        if (i != activeTab) {
                            prepareTab(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the tab if needed, shows only that tab, swaps the registered touch areas, sets a
     * scroller as the scene touch listener for the EULA and info tabs, and saves the index.
     */
    private void showTab(int activeIndex) {
        LogUtil.d(this, MessageFormat.format("Show active tab with index {0}", activeIndex));

        // Tabs built by the preloading runnable are already in mTabs, so this normally just looks
        // them up.
        IEntity activeTab = prepareTab(activeIndex);

        // показываем только активный таб и регистрируем только его тач-области
        for (IEntity tab : mTabs.values()) {
            if (tab != null) {
                // Every other cached tab is hidden, so at most one tab background is visible at a
                // time.
                tab.setVisible(tab == activeTab);
                List<ITouchArea> touchAreas = mTouchAreas.get(tab);
                if (touchAreas != null) {
                    for (ITouchArea touchArea : touchAreas) {
                        // Unregistered first, so a tab shown again keeps one registration per area.
                        unregisterTouchArea(touchArea);
                        if (tab == activeTab) {
                            registerTouchArea(touchArea);
                        }
                    }
                }
            }
        }

        // в табах ЭУЛА и инфо нужна прокрутка
        switch (activeIndex) {
            case TAB_DATA_2:
                // нет скроллера
                break;
            case TAB_EULA:
                setOnSceneTouchListener(mEulaScroller);
                break;
            case TAB_INFO:
                setOnSceneTouchListener(mInfoScroller);
                break;
        }

        // кнопку "Закрыть" выносим на активный таб, чтобы она не пропадала, когда таб скрывают
        if (mCloseButton != null) {
            mCloseButton.detachSelf();
            // The close button is moved onto the visible tab because it would vanish together with
            // a hidden tab.
            activeTab.attachChild(mCloseButton);
        }
        SharedPreferences.Editor edit = mFactory.getPreferences().edit();
        // Step two is saved as TAB_DATA. That keeps the stored value inside the clamp range used
        // in fillLayout, so a reopened popup starts at the data header.
        edit.putInt("lastSettingsTag", (activeIndex == TAB_DATA_2)?TAB_DATA:activeIndex);
        edit.apply();
    }

    /**
     * Returns the cached root for the index, or creates it with the matching builder and caches
     * it. Each builder attaches its background to mBackground hidden, leaving showTab to reveal
     * it.
     */
    private IEntity prepareTab(int activeIndex) {
        IEntity activeTab = mTabs.get(activeIndex);
        if (activeTab == null) {
            LogUtil.d(this, MessageFormat.format("Create tab with index {0}", activeIndex));
            switch (activeIndex) {
                case TAB_SETTINGS:
                    activeTab = createTab1(mBackground);
                    break;
                case TAB_DATA:
                    activeTab = createTab2(mBackground);
                    break;
                case TAB_EULA:
                    activeTab = createTab3(mBackground);
                    break;
                case TAB_INFO:
                    activeTab = createTab4(mBackground);
                    break;
                case TAB_DATA_2:
                    activeTab = createTab2_2(mBackground);
                    break;
            }

            mTabs.put(activeIndex, activeTab);
        }

        return activeTab;
    }

    /**
     * Loads the shared font and textures used by the input builders below. The font is size 22 and
     * opaque black.
     */
    protected void fillRegions() {
        mEditFont = mFactory.createFont(22, 0xFF000000);
        mEditRegion = mFactory.createTiledTexture( new int[]{1,3}, R.drawable.edit_small);
        mMiddleEditRegion = mFactory.createTiledTexture( new int[]{1,3}, R.drawable.edit_middle);
        mLargeEditRegion = mFactory.createTiledTexture(new int[]{1,3}, R.drawable.edit_large);
        mCheckRegion = mFactory.createTiledTexture(new int[]{1,3}, R.drawable.edit_check);
        mRadioRegion = mFactory.createTiledTexture(new int[]{1,3}, R.drawable.settings_radiobutton);
        mSpinnerArrowRegion = mFactory.createTexture(R.drawable.spinner);
    }

    @Override
    protected int getBgId() {
        return 0;
    }

    /**
     * The background image depends on whether the cashier is enabled. One row from addItem is
     * stacked per SettingItemInfo, starting at y 162 and moving down by each row's height, so with
     * 60-high rows they sit at 162, 222, 282 and so on.
     */
    private IEntity createTab1(IEntity parent) {
        List<ITouchArea> touchAreas = new ArrayList<>();
        int tab1Bg = SessionData.getInstance().isCashierEnabled()?R.drawable.settings_tab1_bg:R.drawable.settings_tab1_clean_bg;
        Sprite bg = mFactory.createSprite(parent, tab1Bg, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        bg.setVisible(false);

        float y = 162;
        // The item list is built from the current preferences, which also supply each checkbox's
        // initial state below.
        SettingItemInfo[] items = SettingItemInfo.getItems(mFactory.getPreferences());
        for (final SettingItemInfo itemInfo : items) {
            Rectangle item = addItem(itemInfo, touchAreas);
            bg.attachChild(item);
            PositionUtil.alignWithParent(item, HorizontalAlignment.Center, VerticalAlignment.Top);
            item.setY(y);
            y += item.getHeight();
        }

        mTouchAreas.put(bg, touchAreas);
        return bg;
    }

    /**
     * Builds a 450x60 row holding a right-aligned checkbox, set from the item's stored value, and
     * the item's icon on the left. The checkbox is added to the tab's touch areas.
     */
    private Rectangle addItem(final SettingItemInfo itemInfo, List<ITouchArea> touchAreas) {
        Rectangle bg = mFactory.createRect(0, 0, 450, 60, null);

        SharedPreferences preferences = mFactory.getPreferences();
        IFont font = mFactory.createFont(24, 0xFFFFFFFF);
        String title = mFactory.getActivity().getString(itemInfo.getTitleId());
        final Checkbox checkbox = mFactory.createCheckbox(title, font, new int[]{1, 4}, R.drawable.settings_checkbox);

        boolean isChecked = itemInfo.getValue(preferences);
        checkbox.setChecked(isChecked);
        checkbox.setHorizontalAlignment(HorizontalAlignment.Right);
        checkbox.setWidth(370);
        checkbox.setOnClickListener(new Checkbox.OnClickListener() {
            @Override
            public void onClick(final Checkbox buttonSprite) {
                // The handler is looked up on each click with the current preferences, instead of
                // being captured when the row is built.
                final SettingItemInfo.Handler handler = itemInfo.getHandler(mFactory.getPreferences());
                BaseActivity activity = mFactory.getActivity();
                activity.getSoundHolder().playEvent("eventSettingsChange");
                // The sound plays on the calling thread, while the handler runs on the Android UI
                // thread and receives the checkbox's new checked state.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(mFactory, buttonSprite.isChecked());
                    }
                });
            }
        });
        checkbox.fitHeight();
        bg.attachChild(checkbox);
        PositionUtil.alignWithParent(checkbox, HorizontalAlignment.Right, 10, VerticalAlignment.Middle, 0);
        touchAreas.add(checkbox);

        mFactory.createSprite(bg, itemInfo.getIconId(), HorizontalAlignment.Left, 10, VerticalAlignment.Middle, 0);
        return bg;
    }

    /**
     * Builds data step one: first, last and middle name fields, a date of birth picker and a
     * male/female radio pair. Each input's change listener copies the new value into mUserData.
     */
    private IEntity createTab2(IEntity parent) {
        List<ITouchArea> touchAreas = new ArrayList<>();
        // Cleared before refilling so the step-one list only holds components of this build.
        mUserDataComponents1.clear();
        Sprite bg = mFactory.createSprite(parent, R.drawable.settings_tab2_1_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        bg.setVisible(false);

        EditableComponent<String, InputText> editableFirstName = createTextEdit(R.string.data_firstname, mUserData.getFirstName(), EditSize.NORMAL, false, touchAreas, R.string.empty_firstname, null, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setFirstName(newValue);
            }
        });
        // The last name field is aligned to this field's left edge, and the middle name field to
        // its vertical position, so this field must be placed first.
        editableFirstName.setPosition(119, 204);
        editableFirstName.setEditWidth(266);
        bg.attachChild(editableFirstName);
        mUserDataComponents1.add(editableFirstName);

        EditableComponent<String, InputText> editableLastName = createTextEdit(R.string.data_lastname, mUserData.getLastName(), EditSize.NORMAL, false, touchAreas, R.string.empty_lastname, null, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setLastName(newValue);
            }
        });
        PositionUtil.alignInsideHorizontal(editableLastName, editableFirstName, HorizontalAlignment.Left);
        editableLastName.setY(279);
        editableLastName.setEditWidth(266);
        bg.attachChild(editableLastName);
        mUserDataComponents1.add(editableLastName);

        EditableComponent<String, InputText> editableMiddleName = createTextEdit(R.string.data_midname, mUserData.getMidName(), EditSize.NORMAL, false, touchAreas, R.string.empty_midname, sEmptyValidator, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setMidName(newValue);
            }
        });
        editableMiddleName.setX(413);
        PositionUtil.alignInsideVertical(editableMiddleName, editableFirstName, VerticalAlignment.Bottom);
        editableMiddleName.setEditWidth(266);
        bg.attachChild(editableMiddleName);
        mUserDataComponents1.add(editableMiddleName);

        InputDate dob = new InputDate(mFactory.getActivity(), mEditRegion, mEditFont, 10);
        dob.addChangeListener(new OnChangeListener<Date>() {
            @Override
            public void onChange(AbstractInput<Date> source, Date oldValue, Date newValue) {
                mUserData.setBirthdayDate(newValue);
            }
        });
        // Unlike the text fields, the date input is created directly, so its touch area is added
        // here by hand.
        touchAreas.add(dob);

        // The newest selectable year is the current year minus 18.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -18);
        dob.setMaxYear(calendar.get(Calendar.YEAR));

        dob.setValue(mUserData.getBirthdayDate());
        // Passes null as the validator, the same as the first and last name fields.
        EditableComponent<Date, InputDate> editableDob = new EditableComponent<>(dob, mFactory, R.string.empty_dob, mCheckRegion, null);
        PositionUtil.alignInsideHorizontal(editableDob, editableMiddleName, HorizontalAlignment.Left);
        PositionUtil.alignInsideVertical(editableDob, editableLastName, VerticalAlignment.Bottom);
        editableDob.setEditWidth(266);
        bg.attachChild(editableDob);
        mUserDataComponents1.add(editableDob);

        final RadioButton radioMale = createRadio(touchAreas);
        PositionUtil.alignInsideHorizontal(radioMale, editableLastName, HorizontalAlignment.Left);
        radioMale.setAutoAlign(false);
        radioMale.setY(327);
        radioMale.setWidth(110);
        bg.attachChild(radioMale);

        final RadioButton radioFemale = createRadio(touchAreas);
        radioFemale.setAutoAlign(false);
        radioFemale.setX(235);
        radioFemale.setWidth(110);
        PositionUtil.alignInsideVertical(radioFemale, radioMale, VerticalAlignment.Bottom);
        bg.attachChild(radioFemale);

        RadioGroup radioGroup = new RadioGroup();
        radioGroup.add(radioMale);
        radioGroup.add(radioFemale);
        // The radios reflect the stored gender. When isMale is false, the female radio is checked.
        radioGroup.setCheckedRadio(mUserData.isMale() ? radioMale : radioFemale);

        RadioButton.OnClickListener listener = new RadioButton.OnClickAdapter() {
            @Override
            public void onClick(RadioButton buttonSprite, float sceneX, float sceneY) {mUserData.setMale(buttonSprite == radioMale);
            }
        };
        radioMale.addOnClickListener(listener);
        radioFemale.addOnClickListener(listener);

        ButtonSprite button = mFactory.createButton(this, bg, new int[]{1, 2}, R.drawable.settings_continue, HorizontalAlignment.Right, 120, VerticalAlignment.Bottom, 65, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite buttonSprite, float sceneX, float sceneY) {
                // Step two opens only after every step-one component passes
                // AbstractInput.validate. Each failure is shown through showError.
                if (validate(mUserDataComponents1)) {
                    mDataSecondStep = true;
                    showTab(TAB_DATA_2);
                }
            }
        });

        // тач-область кнопки регистрируется только при показе таба
        unregisterTouchArea(button);
        touchAreas.add(button);
        mTouchAreas.put(bg, touchAreas);

        return bg;
    }

    /**
     * Normalises a phone number to "+C (XXX) XXX-XXXX". For example, "8 (912) 345-67-89" captures
     * "8" as the prefix, which becomes "7", and the body reduces to 9123456789, giving "+7 (912)
     * 345-6789". A bare ten-digit number also gets the 7 prefix. Returns null for null input or
     * any input the pattern does not fully match.
     */
    private String formatMobile(String source){
        String result = null;
        if(source != null) {
            Pattern pattern = Pattern.compile(String.format("\\+?([8|7]?)(([() -]*\\d){10})"));
            Matcher matcher = pattern.matcher(source);
            if (matcher.matches()) {
                String start = matcher.group(1);
                // A leading 8 or no prefix at all is rewritten to 7, while any other captured
                // prefix is kept.
                if (start.equals("8") || start.isEmpty()) {
                    start = "7";
                }
                String body = matcher.group(2).replaceAll("[() -]", "");
                result = body.replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "+" + start + " ($1) $2-$3");
            }
        }
        return result;
    }

    /**
     * Builds data step two: a country spinner, zip code, city, address and phone fields, plus Save
     * and Back buttons. Save validates this step only and then submits the whole mUserData.
     */
    private IEntity createTab2_2(IEntity parent) {
        final BaseActivity activity = mFactory.getActivity();
        List<ITouchArea> touchAreas = new ArrayList<>();
        mUserDataComponents2.clear();
        Sprite bg = mFactory.createSprite(parent, R.drawable.settings_tab2_2_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        bg.setVisible(false);

        String country = mUserData.getCountry();
        EditableComponent<String, InputSpinner> editableCountries = createSpinner(R.string.data_country, R.array.data_countries, country, touchAreas, R.string.empty_country, null, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setCountry(newValue);
            }
        });
        editableCountries.setPosition(119, 192);
        editableCountries.setEditWidth(266);
        bg.attachChild(editableCountries);
        mUserDataComponents2.add(editableCountries);
        // With no stored country, mUserData takes whatever value the spinner holds after setValue,
        // so the saved data matches what the form shows.
        if (StringUtil.isEmptyString(country)) {
            mUserData.setCountry(editableCountries.getEdit().getValue());
        }

        EditableComponent<String, InputText> editableZip = createTextEdit(R.string.data_zip, mUserData.getZipCode(), EditSize.NORMAL, true, touchAreas, R.string.empty_zip, new Validator<String>() {
            @Override
            public String validate(String value) {
                // An empty value maps to the empty string, exactly six digits are returned as
                // given, and anything else maps to null. For example, "123456" returns itself and
                // "12345" returns null.
                String result;
                if(StringUtil.isEmptyString(value)){
                    result = "";
                }
                else{
                    if (value != null && value.matches("\\d{6}")){
                        result = value;
                    }
                    else{
                        result = null;
                    }
                }
                return result;
            }
        }, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setZipCode(newValue);
            }
        });
        editableZip.setX(414);
        PositionUtil.alignInsideVertical(editableZip, editableCountries, VerticalAlignment.Bottom);
        editableZip.setEditWidth(266);
        bg.attachChild(editableZip);
        mUserDataComponents2.add(editableZip);

        EditableComponent<String, InputText> editableCity = createTextEdit(R.string.data_city, mUserData.getCity(), EditSize.NORMAL, false, touchAreas, R.string.empty_city, null, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setCity(newValue);
            }
        });
        PositionUtil.alignInsideHorizontal(editableCity, editableCountries, HorizontalAlignment.Left);
        editableCity.setY(256);
        editableCity.setEditWidth(266);
        bg.attachChild(editableCity);
        mUserDataComponents2.add(editableCity);

        EditableComponent<String, InputText> editableAddress = createTextEdit(R.string.data_address, mUserData.getAddress(), EditSize.NORMAL, false, touchAreas, R.string.empty_address, null, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setAddress(newValue);
            }
        });
        PositionUtil.alignInsideHorizontal(editableAddress, editableZip, HorizontalAlignment.Left);
        PositionUtil.alignInsideVertical(editableAddress, editableCity, VerticalAlignment.Bottom);
        editableAddress.setEditWidth(266);
        bg.attachChild(editableAddress);
        mUserDataComponents2.add(editableAddress);

        // The stored mobile is shown already formatted. A stored value that formatMobile cannot
        // parse is passed on as null.
        EditableComponent<String, InputText> editablePhone = createTextEdit(R.string.data_phone, formatMobile(mUserData.getMobile()), EditSize.NORMAL, true, touchAreas, R.string.empty_phone, new Validator<String>() {
            @Override
            public String validate(String value) {
                // An empty value maps to null. Otherwise the value is normalised through
                // formatMobile, which also gives null when the number does not match.
                String result = null;
                if(!StringUtil.isEmptyString(value)){
                    result = formatMobile(value);
                }
                return result;
            }
        }, new OnChangeListener<String>() {
            @Override
            public void onChange(AbstractInput<String> source, String oldValue, String newValue) {
                mUserData.setMobile(newValue);
            }
        });
        PositionUtil.alignInsideHorizontal(editablePhone, editableCountries, HorizontalAlignment.Left);
        editablePhone.setY(319);
        editablePhone.setEditWidth(266);
        bg.attachChild(editablePhone);
        mUserDataComponents2.add(editablePhone);

        ButtonSprite button = mFactory.createButton(this, bg, new int[]{1, 2}, R.drawable.settings_save, HorizontalAlignment.Right, 120, VerticalAlignment.Bottom, 65, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite buttonSprite, float sceneX, float sceneY) {
                if (validate(mUserDataComponents2)) {
                    final WaitScene waitScene = new WaitScene(mFactory);
                    waitScene.show("Save user data", R.drawable.wait_wait, new Runnable() {
                        @Override
                        public void run() {
                            // Runs as the WaitScene's task. The session's user data is replaced
                            // with the edited object before the request, so
                            // ServerHelper.saveUserData is called after the session holds it.
                            final SessionData session = SessionData.getInstance();
                            session.setUserData(mUserData);

                            ServerHelper.saveUserData(new OnResponseListener<BaseResponse>() {
                                @Override
                                public void onOk(BaseResponse response) {
                                    // On success the wait scene is closed, the data is flagged
                                    // complete, the check marks on both steps are hidden, the
                                    // mobile is added to the session and a confirmation alert is
                                    // shown.
                                    waitScene.back("User data saved");
                                    session.getUserData().setComplete(true);
                                    markComplete();
                                    SessionData.getInstance().addMobile(session.getUserData().getMobile());
                                    showAlert(activity, R.string.settings_save_data_title, R.string.settings_save_data_ok);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // On failure the wait scene is closed, the error is logged and
                                    // an error alert is shown. The completion flag and check marks
                                    // are left as they were.
                                    waitScene.back("Error saving user data");
                                    LogUtil.e(this, throwable);
                                    showAlert(activity, R.string.settings_save_data_title, R.string.settings_save_data_error);
                                }
                            });
                        }
                    });
                }
            }
        });
        // тач-область кнопки регистрируется только при показе таба
        unregisterTouchArea(button);
        touchAreas.add(button);

        ButtonSprite backButton = mFactory.createButton(this, bg, new int[]{1, 2}, R.drawable.settings_back, HorizontalAlignment.None, 0, VerticalAlignment.None, 65, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite buttonSprite, float sceneX, float sceneY) {
                // Clearing the flag makes later clicks on the data header open step one again.
                mDataSecondStep = false;
                showTab(TAB_DATA);
            }
        });
        PositionUtil.alignInsideHorizontal(backButton, editablePhone, HorizontalAlignment.Left);
        PositionUtil.alignInsideVertical(backButton, button, VerticalAlignment.Bottom);
        // тач-область кнопки регистрируется только при показе таба
        unregisterTouchArea(backButton);
        touchAreas.add(backButton);

        mTouchAreas.put(bg, touchAreas);

        return bg;
    }

    /**
     * Delegates to AbstractInput.validate for the given list and sends each reported message to
     * showError. The boolean result decides whether Continue or Save goes ahead.
     */
    protected boolean validate(List<EditableComponent<?,? extends AbstractInput<?>>> components) {
        BaseActivity activity = mFactory.getActivity();
        return AbstractInput.validate(activity, components, new AbstractInput.OnValidateListener() {
            @Override
            public void onError(String message) {
                showError(message);
            }
        });
    }

    /**
     * Builds the alert on the Android UI thread via runOnUiThread, so callers on other threads can
     * use it. The dialog has a localised attention title and an OK button that dismisses it.
     */
    private void showError(final String message) {
        final BaseActivity activity = mFactory.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setTitle(activity.getString(R.string.attention));
                builder.setPositiveButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Hides the check marks of both data steps. The lists are cleared only when a step is rebuilt,
     * so this only reaches components of steps built so far.
     */
    private void markComplete() {
        for(EditableComponent component : mUserDataComponents1){
            component.setCheckVisible(false);
        }
        for(EditableComponent component : mUserDataComponents2){
            component.setCheckVisible(false);
        }
    }

    /**
     * Builds the EULA page. The agreement image scrolls in a 600x170 viewport at 105,180. The
     * accept button saves "agreeRead" and locks the page.
     */
    private IEntity createTab3(IEntity parent) {
        List<ITouchArea> touchAreas = new ArrayList<>();
        // Read once when the tab is built. When already agreed, the checkbox starts checked and
        // disabled, and the accept button starts disabled.
        final boolean hasAgreed = mFactory.getPreferences().getBoolean("agreeRead", false);
        Sprite bg = mFactory.createSprite(parent, R.drawable.settings_tab3_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        bg.setVisible(false);

        // The agreement image is chosen by the session currency check.
        int eulaRes = SessionData.getInstance().isUSD()?R.drawable.settings_eula:R.drawable.settings_eula_rub;
        Sprite eula = mFactory.createSprite(eulaRes);
        mEulaScroller = new ScrollingEntity(105, 180, 600, 170, eula, eula.getWidth(), eula.getHeight());
        bg.attachChild(mEulaScroller);

        IFont font = mFactory.createFont(22, 0xFFFFFFFF);
        final Checkbox checkbox = mFactory.createCheckbox("Я принимаю правила и условия", font, new int[]{1, 4}, R.drawable.settings_checkbox);

        final ButtonSprite button = mFactory.createButton(this, bg, new int[]{1, 3}, R.drawable.settings_accept, HorizontalAlignment.Right, 100, VerticalAlignment.Bottom, 60, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite buttonSprite, float sceneX, float sceneY) {
                // Acceptance is stored only while the checkbox is ticked. Both controls are then
                // disabled so the agreement cannot be withdrawn from this page.
                if (checkbox.isChecked()) {
                    SharedPreferences.Editor edit = mFactory.getPreferences().edit();
                    edit.putBoolean("agreeRead", true);
                    edit.apply();

                    checkbox.setEnabled(false);
                    buttonSprite.setEnabled(false);
                    if(mAutoClose){
                        back();
                    }
                }
            }
        });
        button.setEnabled(!hasAgreed);
        // тач-область кнопки регистрируется только при показе таба
        unregisterTouchArea(button);
        touchAreas.add(button);

        checkbox.setHorizontalAlignment(HorizontalAlignment.Left);
        checkbox.setOnClickListener(new Checkbox.OnClickListener() {
            @Override
            public void onClick(Checkbox buttonSprite) {
                // Ticking the checkbox enables the accept button, and unticking it disables the
                // button.
                button.setEnabled(buttonSprite.isChecked());
            }
        });
        checkbox.fitSize();
        checkbox.setChecked(hasAgreed);
        checkbox.setEnabled(!hasAgreed);
        bg.attachChild(checkbox);
        touchAreas.add(checkbox);
        PositionUtil.alignWithParent(checkbox, HorizontalAlignment.Left, 125, VerticalAlignment.Bottom, 0);
        // The checkbox is first placed 125 from the left at the bottom, then moved so that it is
        // vertically centred on the accept button.
        PositionUtil.alignOutside(checkbox, button, HorizontalAlignment.None, VerticalAlignment.Middle);

        mTouchAreas.put(bg, touchAreas);
        return bg;
    }

    /**
     * Builds the info page: a scroller 250 high, as wide as the info image and centred
     * horizontally on mBackground. It registers no touch areas, so showTab only sets its scroller
     * as the scene touch listener.
     */
    private IEntity createTab4(IEntity parent) {
        Sprite bg = mFactory.createSprite(parent, R.drawable.settings_tab4_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        bg.setVisible(false);

        Sprite info = mFactory.createSprite(R.drawable.info_text);
        float x = PositionUtil.getCenterOffset(mBackground.getWidth(), info.getWidth());
        mInfoScroller = new ScrollingEntity(x, 150, info.getWidth(), 250, info,  info.getWidth(), info.getHeight());

        bg.attachChild(mInfoScroller);
        return bg;
    }

    /**
     * Creates a text input sized by editSize and adds it to touchAreas. It is wrapped in an
     * EditableComponent together with the hint string id and validator. The change listener is
     * attached before the initial value is set, so any change event raised by setValue also
     * reaches it.
     */
    protected EditableComponent<String, InputText> createTextEdit(int label, String value, EditSize editSize, boolean isNumber, List<ITouchArea> touchAreas, int hintId, Validator<String> errorText, OnChangeListener<String> changeListener) {
        final BaseActivity activity = mFactory.getActivity();
        ITiledTextureRegion editIcon = getiTiledTextureRegion(editSize);
        InputText textEdit = new InputText(activity, "", activity.getString(label), "", editIcon, mEditFont, 10);
        textEdit.addChangeListener(changeListener);
        textEdit.setValue(value);
        textEdit.setNumber(isNumber);
        touchAreas.add(textEdit);

        EditableComponent<String, InputText> edit = new EditableComponent<>(textEdit, mFactory, hintId, mCheckRegion, errorText);
        return edit;
    }

    /**
     * Maps the size to its preloaded region. Any unmatched value gets the NORMAL region.
     */
    private ITiledTextureRegion getiTiledTextureRegion(EditSize editSize) {
        ITiledTextureRegion result;
        switch (editSize) {
            case NORMAL:
                result = mEditRegion;
                break;
            case MIDDLE:
                result = mMiddleEditRegion;
                break;
            case LARGE:
                result = mLargeEditRegion;
                break;
            default:
                result = mEditRegion;
        }
        return result;
    }

    /**
     * Loads the choices from a string-array resource and continues with the String[] overload.
     */
    protected EditableComponent<String, InputSpinner> createSpinner(int titleId, int valuesId, String value, List<ITouchArea> touchAreas, int errorId, Validator<String> errorText, OnChangeListener<String> changeListener) {
        String[] values = mFactory.getActivity().getResources().getStringArray(valuesId);
        return createSpinner(titleId, values, value, touchAreas, errorId, errorText, changeListener);
    }

    /**
     * Uses the NORMAL edit size.
     */
    protected EditableComponent<String, InputSpinner> createSpinner(int titleId, String[] values, String value, List<ITouchArea> touchAreas, int errorId, Validator<String> errorText, OnChangeListener<String> changeListener) {
        return createSpinner(titleId, values, value, touchAreas, errorId, errorText, changeListener, EditSize.NORMAL);
    }

    /**
     * Creates a spinner with the given choices, sets the initial value after attaching the
     * listener and adds it to touchAreas. It is wrapped in an EditableComponent in the same way as
     * the text inputs.
     */
    protected EditableComponent<String, InputSpinner> createSpinner(int titleId, String[] values, String value, List<ITouchArea> touchAreas, int errorId, Validator<String> errorText, OnChangeListener<String> changeListener, EditSize editSize) {
        final BaseActivity activity = mFactory.getActivity();
        ITiledTextureRegion editIcon = getiTiledTextureRegion(editSize);

        InputSpinner edit = new InputSpinner(activity, activity.getString(titleId), values, editIcon, mSpinnerArrowRegion, 13, mEditFont, 10);
        edit.addChangeListener(changeListener);
        edit.setValue(value);
        touchAreas.add(edit);

        EditableComponent<String, InputSpinner> editable = new EditableComponent<>(edit, mFactory, errorId, mCheckRegion, errorText);
        return editable;
    }

    /**
     * Creates a radio at 0,0 with a label of seven spaces and adds it to touchAreas. The callers
     * position it and set its width.
     */
    private RadioButton createRadio(List<ITouchArea> touchAreas) {
        final BaseActivity activity = mFactory.getActivity();
        RadioButton radio = new RadioButton(0, 0, mRadioRegion, mEditFont, "       ", activity.getVertexBufferObjectManager());
        touchAreas.add(radio);
        return radio;
    }

    /**
     * Selects which edit background texture an input uses, through getiTiledTextureRegion.
     */
    public enum EditSize{
        NORMAL,
        MIDDLE,
        LARGE
    }
}
