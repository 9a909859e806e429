/*
 * Runs the in-game cashier: an AndEngine scene with seven tabs for depositing by three methods,
 * withdrawing by three methods and browsing paged deposit and withdrawal history, plus a WebView
 * that hosts external card payment pages. Loading is a chain of server callbacks started in
 * loadAssets: balance, cashier settings, tab creation, deposit history, withdrawal history and
 * then bonuses. An error at any step shows an alert whose OK button closes the activity. Every tab
 * change goes through setActiveTab, which shows one tab and moves the shared method radios,
 * agreement controls and single approve button onto it. It also swaps the approve listener and
 * publishes that method's cash-out limits to static fields read by the sum validator. After a
 * successful deposit or withdrawal the code reloads balance, history and phone or card lists and
 * reschedules bonus notifications, while bonus popups can preselect a deposit sum.
 */
package com.core.engine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.buttons.RadioButton;
import com.core.engine.controls.buttons.RadioGroup;
import com.core.engine.controls.entity.ScrollingEntity;
import com.core.engine.controls.input.AbstractInput;
import com.core.engine.controls.input.EditableComponent;
import com.core.engine.controls.input.EditableInputSpinner;
import com.core.engine.controls.input.InputSpinner;
import com.core.engine.controls.input.InputText;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.scenes.SimplePopupScene;
import com.core.engine.scenes.WaitScene;
import com.core.engine.scenes.real.RealPopupsFactory;
import com.core.engine.scenes.real.RealSettingsScene;
import com.core.engine.server.ParseResponseException;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.ValidationException;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.server.entity.v2.BonusInfo;
import com.core.engine.server.entity.v2.CashierHistoryItem;
import com.core.engine.server.entity.v2.CashierMoneyField;
import com.core.engine.server.entity.v2.CashierNumberField;
import com.core.engine.server.entity.v2.CashierOutHistoryItem;
import com.core.engine.server.entity.v2.CashierSetting;
import com.core.engine.server.response.v2.CashierSettingsResponse;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.BonusDataHelper;
import com.core.engine.utils.BonusPopupData;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SceneType;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.analytics.EventTracker;
import com.core.engine.utils.primitives.Area;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.background.EntityBackground;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity for cashier.
 */
public class CashierActivity extends LoadingActivity
{
    /**
     * Intent extra keys read by createTabs and showCashier. The tab extra is a selector, not a tab
     * index: 0 opens TAB_IN_VISA, 1 restores the last deposit tab, 2 restores the last withdrawal
     * tab, and any other value restores the last tab of any kind.
     */
    private static final String EXTRA_TAB_ID = "tabId";
    private static final String EXTRA_PAY_TYPE = "payType";
    private static final String EXTRA_PAY_SUM = "paySum";
    /**
     * Tab indices are also positions in mTabs, because createTabs adds the tabs in exactly this
     * order; reordering either one without the other shows the wrong tab. isInTab and isOutTab
     * group the indices into deposit (0 to 2) and withdrawal (3 to 5).
     */
    public static final int TAB_IN_QIWI = 0;
    public static final int TAB_IN_MOBILE = 1;
    public static final int TAB_IN_VISA = 2;
    public static final int TAB_OUT_QIWI = 3;
    public static final int TAB_OUT_MOBILE = 4;
    public static final int TAB_OUT_VISA = 5;
    public static final int TAB_HISTORY = 6;
    public static final int TAB_COUNT = 7;
    /**
     * List keys handed to EditableInputSpinner. The list-change listener in createEditableSpinner
     * compares against KEY_CARDS to reload the withdrawal card spinner when a card list changes.
     */
    private static final String KEY_MOBILE = "mobileNumbers";
    private static final String KEY_CARDS = "cardNumbers";
    /**
     * Page size sent with every deposit and withdrawal history request, whether from the initial
     * load, a refresh or page navigation.
     */
    private static final int HISTORY_PER_PAGE = 10;
    /**
     * Host parts of custom-scheme URLs that the card payment page redirects to;
     * shouldOverrideUrlLoading compares them with uri.getHost() to decide between success and
     * failure.
     */
    private static final String VISA_BILLING_OK = "bill_visa_ok";
    private static final String VISA_BILLING_FAIL = "bill_visa_fail";

    /**
     * Preference key prefix; LAST_SHOW_PREFIX plus a bonus sys name stores the epoch milliseconds
     * of the last time that bonus popup was shown, which checkInterval compares with the bonus
     * interval.
     */
    public static final String LAST_SHOW_PREFIX = "lastShow_";
    public static final String WELCOME_BONUS_SYS_NAME = "eightdays1";
    public static final String ADDED_BONUS_SYS_NAME = "added";
    /**
     * Fallback withdrawal limits, used by the sum validator and getOutMessage whenever the
     * selected method has no cash-out currency; canOutput always uses MIN_OUT_SUM.
     */
    private static final double MAX_OUT_SUM = 250;
    private static final double MIN_OUT_SUM = 10;
    /**
     * Cash-out limits of the currently selected withdrawal method. setActiveTab writes them on
     * each out tab, and the static sBalanceSumValidator reads them, which is why they are static
     * too. A null currency makes the validator fall back to MIN_OUT_SUM and MAX_OUT_SUM. Being
     * static, the values outlive one activity instance.
     */
    private static String mCashOutCurrency = null;
    private static double mCashOutMin = 0;
    private static double mCashOutMax = 0;

    // Activity Managing

    public static void show(Context context, int tabId)
    {
        // The application context is used to build the intent, so the caller's context is not
        // stored in it. CLEAR_TOP with SINGLE_TOP brings an existing instance to the front,
        // clearing activities above it, instead of stacking another one.
        Intent intent = new Intent(context.getApplicationContext(), CashierActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        context.startActivity(intent);
    }

    public static void show(Context context, int tabId, String payType, int paySum)
    {
        // Same as the overload above, plus a pay type ("cc", "qiwi" or "mobile") and a sum.
        // showCashier hands them to setInValue, but only when payType is non-null and paySum is
        // above 0; in that case the bonus popup is not shown.
        Intent intent = new Intent(context.getApplicationContext(), CashierActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        intent.putExtra(EXTRA_PAY_TYPE, payType);
        intent.putExtra(EXTRA_PAY_SUM, paySum);
        context.startActivity(intent);
    }

    @Override
    protected int getClosingResId()
    {
        return R.drawable.wait_closing_cashier;
    }

    // Components

    private Sprite mHistoryBackground;
    /**
     * Scroller over mHistoryBackground; history rows are attached to that background, and
     * setActiveTab makes it the scene touch listener on the history tab so the rows can be
     * dragged.
     */
    private ScrollingEntity mHistoryScroller;
    private ButtonSprite mButtonHistoryFirst;
    private ButtonSprite mButtonHistoryPrev;
    private ButtonSprite mButtonHistoryNext;
    private ButtonSprite mButtonHistoryLast;
    private Text mTextHistoryPages;
    /**
     * Header checkboxes acting as top-level tabs; setActiveTab sets exactly one of them checked to
     * match the active tab group.
     */
    private Checkbox mInButton;
    private Checkbox mOutButton;
    private Checkbox mHistoryButton;
    /**
     * Radios on the history tab that switch between the cached deposit and withdrawal lists;
     * updateNavigationButtons keeps the checked one in line with mIsOutHistory.
     */
    private RadioButton mHistoryInButton;
    private RadioButton mHistoryOutButton;
    private RadioGroup mHistoryInOutGroup;
    /**
     * Method selector radios. Created in loadAssets without a parent, then attached by
     * setActiveTab to whichever deposit or withdrawal tab is active. The qiwi and mobile radios
     * stay null in USD mode, and setActiveTab skips them then.
     */
    private RadioButton mRadioInQiwi;
    private RadioButton mRadioInMobile;
    private RadioButton mRadioInVisa;
    private RadioButton mRadioOutQiwi;
    private RadioButton mRadioOutMobile;
    private RadioButton mRadioOutVisa;
    /**
     * Only one of the two labels is visible at a time; refresh picks it from SessionData user-data
     * completeness. Both live only on withdrawal tabs.
     */
    private Text mApplicationStateGreen;
    private Text mApplicationStateRed;
    /**
     * Tap rectangles on withdrawal tabs: the first opens settings popup 1, the second opens the
     * agreement through linkEula.
     */
    private Rectangle mOutApplicationLink;
    private Rectangle mOutEULALink;
    private Checkbox mOutEULACheckbox;
    /**
     * The one approve button shared by all six payment tabs. setActiveTab moves it, enables or
     * disables it and replaces its listener with one of the six listeners below, each built by the
     * matching create*Tab method.
     */
    private ButtonSprite mButtonApprove;
    private ButtonSprite.OnClickListener mInMobileApproveListener;
    private ButtonSprite.OnClickListener mInQiwiApproveListener;
    private ButtonSprite.OnClickListener mInVisaApproveListener;
    private ButtonSprite.OnClickListener mOutMobileApproveListener;
    private ButtonSprite.OnClickListener mOutQiwiApproveListener;
    private ButtonSprite.OnClickListener mOutVisaApproveListener;

    /**
     * Phone inputs on four tabs share the KEY_MOBILE list; reloadEditableSpinners refreshes all
     * four from SessionData after a new number is used, skipping the spinner that supplied it.
     */
    private EditableComponent<String, EditableInputSpinner> mInQiwiMobile;

    private EditableComponent<String, EditableInputSpinner> mInMobilePhone;
    private EditableComponent<String, EditableInputSpinner> mOutQiwiMobile;
    private EditableComponent<String, EditableInputSpinner> mOutMobilePhone;
    private EditableComponent<String, EditableInputSpinner> mOutVisaNumber;
    /**
     * Month and year spinners for the withdrawal card; their raw string values are sent to
     * cashoutVisa.
     */
    private EditableComponent<String, InputSpinner> mOutVisaMonth;
    private EditableComponent<String, InputSpinner> mOutVisaYear;
    private EditableComponent<String, InputText> mOutQiwiSum;
    private EditableComponent<String, InputText> mOutMobileSum;
    private Text mOutVisaSeparator;
    private EditableComponent<String, InputText> mOutVisaSum;
    /**
     * Deposit card chooser whose values come from refreshCards: saved card numbers followed by a
     * "new card" label.
     */
    private EditableComponent<String, InputSpinner> mInVisaNumber;

    /**
     * Built in reloadSettings from the prefixes of each setting's "contact" field. They must exist
     * before createTabs runs, because the phone inputs receive them at construction.
     */
    private MobileValidator mQiwiMobileValidator;
    private MobileValidator mMobilePhoneValidator;

    // Resources

    private IFont mEditFont;
    private ITiledTextureRegion mEditRegion;
    private ITiledTextureRegion mCheckRegion;
    private ITextureRegion mSpinnerArrowRegion;
    private ITiledTextureRegion mRadioRegion;
    // Constants

    private static final String CARD_HINT = "xxxx xxxx xxxx xxxx";
    private static final String MOBILE_HINT = "+x (xxx) xxx-xxxx";
    /**
     * Accepts an integer sum between the minimum and the smaller of the actual balance and the
     * maximum. It returns the value unchanged on success and null to reject. Example with no
     * cash-out currency set and an actual balance of 100: the range is 10 to min(100, 250) = 100,
     * so "50" passes, "5" is rejected, and "12.5" fails to parse and is rejected.
     */
    private static final AbstractInput.Validator<String> sBalanceSumValidator = new AbstractInput
            .Validator<String>(R.string.error_out_sum)
    {
        @Override
        public String validate(String value)
        {

            double minDefaultSum = mCashOutCurrency == null ? MIN_OUT_SUM : mCashOutMin;
            double maxDefaultSum = mCashOutCurrency == null ? MAX_OUT_SUM : mCashOutMax;
            try
            {
                // Integer.parseInt rejects fractions and any non-digit text such as spaces, so
                // only whole sums pass even though the result is held as a double.
                double sum = Integer.parseInt(value);
                double maxSum = Math.min(SessionData.getInstance().getMoneyActual(), maxDefaultSum);
                return minDefaultSum <= sum && sum <= maxSum ? value : null;
            } catch (NumberFormatException ignored) {}
            return null;
        }
    };
    /**
     * Card number check that returns the normalised number, or null to reject. The input must
     * contain exactly 16 digits, optionally separated by spaces or dashes, and pass the Luhn
     * checksum.
     */
    private static final AbstractInput.Validator<String> sCardValidator = new AbstractInput
            .Validator<String>()
    {
        @Override
        public String validate(String value)
        {
            // matches() needs the whole string to fit: each of the 16 digits may be followed by
            // separators, but a leading separator or a 17th digit fails.
            if (value != null && value.matches("(\\d[ -]*?){16}"))
            {
                List<Integer> digits = new ArrayList<Integer>();
                // Separators are stripped so the digit list holds exactly 16 entries, which the
                // fixed-length loop below depends on.
                String number = value.replaceAll("[ -]", "");
                for (char ch : number.toCharArray())
                {
                    digits.add(ch - '0');
                }
                // Luhn checksum over the 16 digits
                int sum = 0;
                // For a 16-digit number the even indices 0, 2 up to 14 are the positions the Luhn
                // rule doubles, counting from the right. This index rule holds only for even
                // lengths. Example "4111 1111 1111 1111": doubled digits give 8 + 7 × 2 = 22, the
                // undoubled ones give 8, and the total of 30 passes.
                for (int i = 0; i < 16; i++)
                {
                    int digit = digits.get(i);
                    boolean even = i % 2 == 0;
                    if (even)
                    {
                        digit *= 2;
                        if (digit > 9)
                        {
                            // Subtracting 9 from a doubled digit above 9 equals adding its two
                            // digits: 7 doubles to 14, and 14 − 9 = 5 = 1 + 4.
                            digit -= 9;
                        }
                    }
                    sum += digit;
                }
                if (sum % 10 == 0)
                {
                    // Regroups the digits in fours for display. Each group gets a space after it,
                    // so "4111111111111111" becomes "4111 1111 1111 1111 " with a trailing space;
                    // the withdrawal flow strips all spaces again before sending.
                    return number.replaceAll("(\\d{4})", "$1 ");
                }
            }
            return null;
        }
    };

    /**
     * mInGroup and mOutGroup hold the method selector radios. mQiwiGroup, mVisaGroup and
     * mMobileGroup hold the sum buttons of the deposit tabs, whose tags carry the integer sum read
     * by the approve listeners.
     */
    private final RadioGroup mInGroup = new RadioGroup();

    private final RadioGroup mOutGroup = new RadioGroup();

    private final RadioGroup mQiwiGroup = new RadioGroup();

    /**
     * Preset sum buttons of each deposit tab, kept apart from the "other" button so
     * findButtonWithValue can search the presets first and fall back to "other".
     */
    private final List<RadioButton> mRadioQiwis = new ArrayList<RadioButton>();
    private RadioButton mRadioQiwiOther;
    private final RadioGroup mVisaGroup = new RadioGroup();

    private final List<RadioButton> mRadioVisas = new ArrayList<RadioButton>();
    private RadioButton mRadioVisaOther;

    private final RadioGroup mMobileGroup = new RadioGroup();

    private final List<RadioButton> mRadioMobiles = new ArrayList<RadioButton>();
    private RadioButton mRadioMobileOther;
    /**
     * Every entity addHistoryItem creates is listed here so clearHistory can remove the previous
     * page before the next one is drawn.
     */
    private final List<IEntity> mHistoryEntities = new ArrayList<IEntity>();

    /**
     * Held by both rebuild methods so a deposit and a withdrawal rebuild cannot interleave rows on
     * the shared mHistoryBackground.
     */
    private final Object mHistoryLock = new Object();
    /**
     * True while the history tab shows withdrawals. Set by the rebuild methods and read by
     * navigateHistory, updateNavigationButtons and the header history button.
     */
    private boolean mIsOutHistory = false;
    /**
     * Pages are 1-based, and a page count of 0 means the server returned no data. Deposit and
     * withdrawal history each keep their own page and count, so switching lists keeps each
     * position.
     */
    private int mHistoryPages = 0;
    private int mHistoryCurrentPage = 1;
    private final List<CashierHistoryItem> mHistoryItems = new ArrayList<CashierHistoryItem>();

    private int mOutHistoryPages = 0;
    private int mOutHistoryCurrentPage = 1;
    private final List<CashierOutHistoryItem> mOutHistoryItems = new ArrayList<CashierOutHistoryItem>();
    /**
     * Tab roots indexed by the TAB_* constants; filled only by createTabs.
     */
    private final List<IEntity> mTabs = new ArrayList<IEntity>();

    /**
     * Touch areas owned by each tab root. setActiveTab registers only the active tab's areas with
     * the scene, so controls on hidden tabs do not take touches.
     */
    private final Map<IEntity, List<ITouchArea>> mTouchAreas = new HashMap<IEntity, List<ITouchArea>>();
    /**
     * setActiveTab pushes each activated index here when called with addStack true.
     */
    private final Stack<Integer> mBackStack = new Stack<Integer>();
    /**
     * Card payment page view from the layout. It becomes visible in portrait when a page finishes
     * loading and is hidden again, with landscape restored, on completion, on failure or on back
     * press.
     */
    private WebView mWebView;
    /**
     * Sum of the latest card deposit request; read when the payment page redirects to success, to
     * pass to updateBonuses.
     */
    private double mSum;
    /**
     * Settings fetched under the keys "qiwi", "mk" and "cc" in reloadSettings, before any tab is
     * created. Tab creation, approve listeners and setActiveTab read them without null checks.
     */
    private CashierSetting mQiwiSetting;

    private CashierSetting mMobileSetting;

    private CashierSetting mVisaSetting;
    private boolean mIsUSD;

    /**
     * Wait scene for the card deposit flow, which spans the approve click and later WebView
     * callbacks. Whoever closes it sets the field to null, so another callback does not close it
     * twice.
     */
    private WaitScene mVisaWaitScene;

    /**
     * Configures the payment WebView. It is called from onStart, so it runs again whenever the
     * activity restarts. The client intercepts redirects to the server client's own URL scheme to
     * end the flow, the HTTP client's cookies are copied into the WebView cookie store, and the
     * settings enable JavaScript and fit pages to the screen width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        WebViewClient webClient = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true tells the WebView the URL was handled here and must not be
                // loaded. Only URLs whose scheme equals SlotsServerClient's protocol are
                // intercepted; any other URL returns false and loads normally.
                boolean result = true;
                LogUtil.i(this, MessageFormat.format("WEB: received URL [{0}]", url));
                Uri uri = Uri.parse(url);
                if (SlotsServerClient.getProtocol(CashierActivity.this).equals(uri.getScheme()))
                {
                    if (VISA_BILLING_OK.equals(uri.getHost()))
                    {
                        // On the success host the alert's OK opens another wait scene, which waits
                        // three seconds before reloadAfterSuccess. Independently, a second wait
                        // scene starts reloadAfterSuccess at once and bonuses are updated with
                        // mSum.
                        showAlert(R.string.title_success, "\u041f\u043b\u0430\u0442\u0435\u0436 \u043f\u0440\u043e\u0448\u0435\u043b \u0443\u0441\u043f\u0435\u0448\u043d\u043e", new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mVisaWaitScene = new WaitScene(mFactory);
                                mVisaWaitScene.show("In Visa request", R.drawable.wait_wait, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The reload runs three seconds after the alert is
                                            // confirmed, on the wait scene's runnable; an
                                            // exception here is only logged and the wait scene
                                            // stays open.
                                            Thread.sleep(3000);
                                            reloadAfterSuccess(mVisaWaitScene);
                                            mVisaWaitScene = null;
                                        } catch (Exception e)
                                        {
                                            LogUtil.e(CashierActivity.class, "Error update balance");
                                        }
                                    }
                                });

                                if (mWebView.getVisibility() == View.VISIBLE)
                                {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    mWebView.setVisibility(View.GONE);
                                }
                            }
                        });
                        final WaitScene waitScene = new WaitScene(mFactory);
                        waitScene.show("Reloading after successful visa deposit", R.drawable.wait_wait, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                reloadAfterSuccess(waitScene);
                            }
                        });
                        updateBonuses(mSum);
                    }
                    else if (VISA_BILLING_FAIL.equals(uri.getHost()))
                    {
                        // Any other host under the app scheme counts as an unexpected reply, and
                        // the full URL is shown in the error alert.
                        showAlertAndHideWebView(R.string.title_error, "При обработке платежа произошла ошибка");
                    }
                    else
                    {
                        showAlertAndHideWebView(R.string.title_error, "Неожиданный ответ сервера: " + url);
                    }

                    // Every intercepted URL, whatever its host, hides the WebView and returns to
                    // landscape right away; the alerts above may do the same again when confirmed.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mWebView.setVisibility(View.GONE);
                }
                else
                {
                    result = false;
                }
                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // A load error closes any pending card wait scene first, so the alert is not
                // hidden behind it. The alert then hides the WebView when confirmed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.w(this, MessageFormat.format("URL [{0}] received error [{1}]: {2}", failingUrl, errorCode, description));
                if (mVisaWaitScene != null)
                {
                    mVisaWaitScene.back("Web error");
                    mVisaWaitScene = null;
                }
                showAlertAndHideWebView(R.string.title_error, "Возникла ошибка при обращении к серверу обработки платежных карт. Пожалуйста, попробуйте еще раз позже.");
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The first finished page shows the WebView and switches to portrait; later pages
                // find it visible and skip that. The card wait scene opened by the approve click
                // is closed here, once the redirect page has loaded.
                LogUtil.i(this, MessageFormat.format("WEB: page finished [{0}]", url));
                super.onPageFinished(view, url);
                if (mWebView.getVisibility() != View.VISIBLE)
                {
                    mWebView.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (mVisaWaitScene != null)
                {
                    mVisaWaitScene.back("In visa loaded redirect link");
                    mVisaWaitScene = null;
                }
            }

        };
        final BaseActivity activity = this;
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(webClient);
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Requesting focus on touch lets form fields inside the page take keyboard input.
                // Returning false leaves scrolling and clicks to the WebView's own handling.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage cm)
            {
                // Page console output goes to the debug log, and returning true marks the message
                // as handled.
                LogUtil.d(CashierActivity.class, cm.message());
                return true;
            }

        });
        // Each cookie of the server's HTTP client is written into the WebView store as
        // "name=value; domain=..." under its domain. Requests from the payment page then carry the
        // same cookies as the app's server calls. If no sync manager is available, no cookies are
        // copied.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
        if (cookieSyncManager != null)
        {
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // The cast requires the server client's HTTP client to be a DefaultHttpClient; the
            // cookie store is read from it.
            DefaultHttpClient httpClient = (DefaultHttpClient) SlotsServerClient.getClient().getHttpClient();
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            for (Cookie cookie : cookies)
            {
                String cookieString = MessageFormat.format("{0}={1}; domain={2}", cookie.getName(), cookie.getValue(), cookie.getDomain());
                cookieManager.setCookie(cookie.getDomain(), cookieString);
            }
            cookieSyncManager.sync();
        }
        else
        {
            LogUtil.w(this, "Cookie sync manager is null");
        }

        // Zoom stays possible without on-screen controls. The wide viewport with overview mode
        // fits the page to the view, and LOAD_NO_CACHE makes every visit load fresh from the
        // network.
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.web_layout;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        initWebView();
        EventTracker.start(this);
    }

    @Override
    protected synchronized void onResume()
    {
        super.onResume();
        // Marks Cashier as the current scene in the shared session each time the activity comes to
        // the front.
        SessionData.getInstance().setCurrentScene(SceneType.Cashier);
        EventTracker.logMatSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onHideChildScene(AbstractChildScene scene)
    {
        // Closing the settings scene may change user data, the agreement preference and saved
        // numbers. So the application-state labels and agreement checkbox are re-read, and all
        // four phone spinners reload from SessionData; null means none is skipped.
        if (scene instanceof RealSettingsScene)
        {
            refresh();
            reloadEditableSpinners(null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back first navigates inside the payment page; on its first page back hides the WebView
        // and restores landscape. Only when the WebView is hidden does back leave the activity.
        if (mWebView.getVisibility() == View.VISIBLE)
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mWebView.setVisibility(View.GONE);
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    // Create stuff

    private void createTabs(IProgressCallback progressCallback)
    {
        // Tabs are added in TAB_* order so that mTabs.get(index) matches the constants; each step
        // reports 50 of the 1000 progress units started in loadAssets.
        mTabs.add(createInQiwiTab(mBackground));
        progressCallback.onStep(50, "Created in qiwi tab");
        mTabs.add(createInMobilePaymentsTab(mBackground));
        progressCallback.onStep(50, "Created in mobile tab");
        mTabs.add(createInVisaTab(mBackground));
        progressCallback.onStep(50, "Created in visa tab");
        mTabs.add(createOutQiwiTab(mBackground));
        progressCallback.onStep(50, "Created out qiwi tab");
        mTabs.add(createOutMobilePaymentsTab(mBackground));
        progressCallback.onStep(50, "Created out sms tab");
        mTabs.add(createOutVisaTab(mBackground));
        progressCallback.onStep(50, "Created out visa tab");
        mTabs.add(createHistoryTab(mBackground));
        progressCallback.onStep(50, "Created history tab");

        // The saved last tab is clamped to 0..6 but only kept when the extra is neither 0, 1 nor
        // 2. Example: extra 1 with "lastCashierInSystem" = 0 opens TAB_IN_QIWI; extra 0 always
        // opens TAB_IN_VISA; extra 5 with a saved last tab of 9 clamps to 6 and opens history.
        int lastIndex = NumberUtil.limit(mPreferences.getInt("lastCashierTab", TAB_IN_VISA), TAB_IN_QIWI, TAB_HISTORY);
        // Intents built by either show overload always carry EXTRA_TAB_ID; other intents must too,
        // since getExtras() is used directly.
        int tabId = getIntent().getExtras().getInt(EXTRA_TAB_ID);
        if (tabId != 0)
        {
            switch (tabId)
            {
                case 1:
                    lastIndex = mPreferences.getInt("lastCashierInSystem", TAB_IN_VISA);
                    break;
                case 2:
                    lastIndex = mPreferences.getInt("lastCashierOutSystem", TAB_OUT_VISA);
                    break;
            }
        }
        else
        {
            lastIndex = TAB_IN_VISA;
        }
        // setActiveTab needs every tab in mTabs and the shared controls from loadAssets, so it can
        // only run at the end of createTabs.
        setActiveTab(lastIndex, true);
        progressCallback.onStep(50, "Set active tab");
        // Sets the application-state labels and agreement checkbox from current data now that they
        // are attached to the initial tab.
        refresh();
    }

    @Override
    protected void loadAssets(final IProgressCallback progressCallback)
    {
        // Progress runs from 0 to 1000, and the steps here and in the callback chain report toward
        // it. The final onFinish comes from showCashier after bonuses load.
        progressCallback.onStart(0, 1000);

        // Cached once per load: USD mode uses different backgrounds and sum arrays, and creates
        // only the card method radios, leaving the qiwi and mobile radio fields null.
        mIsUSD = SessionData.getInstance().isUSD();

        mTopBar = mFactory.createTopBar();
        mScene.attachChild(mTopBar);
        progressCallback.onStep(100, "Created top bar");

        mEditFont = mFactory.createFont(22, Color.BLACK);
        mEditRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.edit_small);
        mRadioRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.cashier_radiobutton);
        mCheckRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.edit_check);
        mSpinnerArrowRegion = mFactory.createTexture(R.drawable.spinner);

        // Method radios sit on the left edge at y 60, 157 and 254. Each click goes through
        // setBillingActiveTab, so a method whose setting is inactive shows a dialog instead of
        // switching.
        mRadioInVisa = createRadioButton(mInGroup, 0, 60);
        mRadioInVisa.addOnClickListener(new RadioButton.OnClickAdapter()
        {
            @Override
            public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {

                setBillingActiveTab(mVisaSetting, TAB_IN_VISA, true);
            }
        });
        if (!mIsUSD)
        {
            mRadioInQiwi = createRadioButton(mInGroup, 0, 157);
            mRadioInQiwi.addOnClickListener(new RadioButton.OnClickAdapter()
            {
                @Override
                public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    setBillingActiveTab(mQiwiSetting, TAB_IN_QIWI, true);
                }
            });

            mRadioInMobile = createRadioButton(mInGroup, 0, 254);
            mRadioInMobile.addOnClickListener(new RadioButton.OnClickAdapter()
            {
                @Override
                public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    setBillingActiveTab(mMobileSetting, TAB_IN_MOBILE, true);
                }
            });

        }
        mRadioOutVisa = createRadioButton(mOutGroup, 0, 60);
        mRadioOutVisa.addOnClickListener(new RadioButton.OnClickAdapter()
        {
            @Override
            public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                setBillingActiveTab(mVisaSetting, TAB_OUT_VISA, true);
            }
        });
        if (!mIsUSD)
        {
            mRadioOutQiwi = createRadioButton(mOutGroup, 0, 157);
            mRadioOutQiwi.addOnClickListener(new RadioButton.OnClickAdapter()
            {
                @Override
                public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    setBillingActiveTab(mQiwiSetting, TAB_OUT_QIWI, true);
                }
            });

            mRadioOutMobile = createRadioButton(mOutGroup, 0, 254);
            mRadioOutMobile.addOnClickListener(new RadioButton.OnClickAdapter()
            {
                @Override
                public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    setBillingActiveTab(mMobileSetting, TAB_OUT_MOBILE, true);
                }
            });
        }

        // Shared withdrawal-tab controls are created once here without a parent; setActiveTab
        // attaches them to whichever withdrawal tab is active and detaches them otherwise.
        mApplicationStateRed = mFactory.createText(17, Color.RED, getString(R.string.application_incomplete));
        mApplicationStateRed.setPosition(684, 95);
        mApplicationStateGreen = mFactory.createText(17, Color.GREEN, getString(R.string.application_complete));
        mApplicationStateGreen.setPosition(695, 95);
        mOutApplicationLink = mFactory.createRect(690, 80, 90, 50, new Runnable()
        {
            @Override
            public void run()
            {
                RealSettingsScene settingsScene = new RealSettingsScene(mFactory);
                settingsScene.showPopup(1);
            }
        });
        mOutEULALink = mFactory.createRect(600, 135, 180, 60, new Runnable()
        {
            @Override
            public void run()
            {
                linkEula();
            }
        });
        // The box cannot be toggled by a tap: its state is reset to the "agreeRead" preference and
        // the agreement is opened. refresh re-reads the preference when the settings scene closes,
        // which is how the box becomes checked.
        mOutEULACheckbox = mFactory.createCheckbox("", mFactory.createFont(10, Color.WHITE), new int[]{1, 4}, R.drawable.cashier_checkbox);
        mOutEULACheckbox.setSize(200, 20);
        mOutEULACheckbox.setPosition(600, 160);
        mOutEULACheckbox.setColor(255, 0, 0);
        mOutEULACheckbox.setOnClickListener(new Checkbox.OnClickListener()
        {
            @Override
            public void onClick(Checkbox checkbox)
            {
                checkbox.setChecked(mPreferences.getBoolean("agreeRead", false));
                linkEula();
            }
        });

        // Created once with no listener; setActiveTab assigns the per-tab listener and position.
        mButtonApprove = mFactory.createButton(mScene, mScene, new int[]{1, 3}, R.drawable.button_approve, null);
        // The content background starts 5 pixels above the top bar's bottom edge and fills the
        // rest of the 800×480 scene, so all tabs share one parent.
        float yOffset = mTopBar.getHeight() - 5;
        mBackground = mFactory.createRect(0, yOffset, 800, 480 - yOffset, null);
        mScene.setBackground(new EntityBackground(mBackground));
        // The three header checkboxes are laid out left to right by adding up their widths from x
        // = 0.
        float x = 0;
        mInButton = mFactory.createCheckbox(mScene, mBackground, "", new int[]{1, 2}, R.drawable.button_cashier_in, HorizontalAlignment.Left, x, VerticalAlignment.Top, 0, new Checkbox.OnClickListener()
        {
            @Override
            public void onClick(Checkbox buttonSprite)
            {
                // Restores the deposit tab last saved by setActiveTab, defaulting to TAB_IN_VISA
                // when none was saved.
                int lastIndex = mPreferences.getInt("lastCashierInSystem", TAB_IN_VISA);
                setActiveTab(lastIndex > TAB_COUNT ? TAB_IN_VISA : lastIndex, true);
            }
        });
        x += mInButton.getWidth();
        mOutButton = mFactory.createCheckbox(mScene, mBackground, "", new int[]{1, 2}, R.drawable.button_cashier_out, HorizontalAlignment.Left, x, VerticalAlignment.Top, 0, new Checkbox.OnClickListener()
        {
            @Override
            public void onClick(Checkbox buttonSprite)
            {
                int lastIndex = mPreferences.getInt("lastCashierOutSystem", TAB_OUT_VISA);
                setActiveTab(lastIndex > TAB_COUNT ? TAB_OUT_VISA : lastIndex, true);
            }
        });
        x += mOutButton.getWidth();
        mHistoryButton = mFactory.createCheckbox(mScene, mBackground, "", new int[]{1, 2}, R.drawable.button_cashier_history, HorizontalAlignment.Left, x, VerticalAlignment.Top, 0, new Checkbox.OnClickListener()
        {
            @Override
            public void onClick(final Checkbox buttonSprite)
            {
                // Once the history tab is active, the withdrawal list is shown instead if the
                // deposit list is current and any cached withdrawal has status New; the first
                // match ends the scan.
                setActiveTab(TAB_HISTORY, true);
                if (!mIsOutHistory)
                {
                    for (CashierOutHistoryItem item : mOutHistoryItems)
                    {
                        if (CashierOutHistoryItem.Status.New.equals(item.getStatus()))
                        {
                            refreshOutHistory();
                            updateNavigationButtons();
                            return;
                        }
                    }
                }
            }
        });

        progressCallback.onStep(100, "Created controls");

        // Used as the OK action of every load-error alert, so a failed load closes the cashier.
        final Runnable finishRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                CashierActivity.this.finish();
            }
        };

        // Start of the load chain. The chain continues only from onOk, while onActual stores the
        // actual balance that canOutput, getOutMessage and the sum validator read.
        ServerHelper.getBalance(new ServerHelper.IBalanceListener()
        {

            private void reloadSettings()
            {
                ServerHelper.getCashierSettings(new ServerHelper.ICashierSettingsListener()
                {
                    @Override
                    public void onOk(CashierSettingsResponse response)
                    {
                        // The settings are looked up by the keys "qiwi", "mk" and "cc". The qiwi
                        // and mk "contact" fields are cast to CashierNumberField, and their prefix
                        // keys become the phone validators. A missing key or a field of another
                        // type throws before createTabs runs.
                        mQiwiSetting = response.getSetting("qiwi");
                        LogUtil.i(this, MessageFormat.format("QIWI Settings: {0}", mQiwiSetting));
                        CashierNumberField numberField = (CashierNumberField) mQiwiSetting.getField("contact");
                        mQiwiMobileValidator = new MobileValidator(numberField.getPrefixes().keySet(), 0);

                        mMobileSetting = response.getSetting("mk");
                        LogUtil.i(this, MessageFormat.format("Mobile Settings: {0}", mMobileSetting));
                        numberField = (CashierNumberField) mMobileSetting.getField("contact");
                        mMobilePhoneValidator = new MobileValidator(numberField.getPrefixes().keySet(), 0);

                        mVisaSetting = response.getSetting("cc");
                        LogUtil.i(this, MessageFormat.format("Visa Settings: {0}", mVisaSetting));

                        progressCallback.onStep(100, "Loaded cashier settings");
                        // createTabs is called only after settings and validators are set, because
                        // the tab builders read both. getHistory then continues the chain with
                        // progressCallback and the finish action.
                        createTabs(progressCallback);
                        getHistory(progressCallback, finishRunnable, false);
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        showAlert(R.string.title_error, throwable.getMessage(), finishRunnable);
                    }
                });
            }

            @Override
            public void onOk(double balance)
            {
                SessionData.getInstance().setMoney(balance);
                reloadSettings();
            }

            @Override
            public void onActual(double actualBalance)
            {
                SessionData.getInstance().setMoneyActual(actualBalance);
            }

            @Override
            public void onError(Throwable throwable)
            {
                showAlert(R.string.title_error, throwable.getMessage(), finishRunnable);
            }
        });

    }

    private void setBillingActiveTab(CashierSetting setting, int tab, boolean b)
    {
        // An inactive setting leaves the current tab as it is and only shows the
        // billing-unavailable dialog.
        if (setting.isActive())
        {
            setActiveTab(tab, b);
        }
        else
        {
            showInactiveBilling();
        }
    }

    private void getOutHistory(final ServerHelper.ICashierOutHistoryListener listener)
    {
        // Fetches the current withdrawal page, stores and renders it through refreshOutHistory,
        // then passes the same result to the optional listener; a null listener just drops errors.
        ServerHelper.getOutCashierHistory(mOutHistoryCurrentPage, HISTORY_PER_PAGE, new ServerHelper.ICashierOutHistoryListener()
        {
            @Override
            public void onOk(int pages, List<CashierOutHistoryItem> outItems)
            {
                refreshOutHistory(mOutHistoryCurrentPage, pages, outItems);

                if (listener != null)
                {
                    listener.onOk(pages, outItems);
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                if (listener != null)
                {
                    listener.onError(throwable);
                }
            }
        });
    }

    private void getHistory(final IProgressCallback progressCallback, final Runnable finishRunnable, final boolean isCashierRefresh)
    {
        // Deposit history is fetched first and withdrawal history second. The deposit page is
        // rendered only after the withdrawal page has been rendered, so the history tab ends up on
        // the deposit list. isCashierRefresh is passed on to showCashier, where it suppresses the
        // bonus popup.
        ServerHelper.getCashierHistory(mHistoryCurrentPage, HISTORY_PER_PAGE, null, new ServerHelper.ICashierHistoryListener()
        {
            @Override
            public void onOk(final int pages, final List<CashierHistoryItem> items)
            {
                if (progressCallback != null)
                {
                    progressCallback.onStep(100, "Got cashier history");
                }

                getOutHistory(new ServerHelper.ICashierOutHistoryListener()
                {
                    @Override
                    public void onOk(int outPages, List<CashierOutHistoryItem> outItems)
                    {
                        // Rendering deposits last sets mIsOutHistory back to false, so this order
                        // decides which list is visible afterwards.
                        refreshHistory(mHistoryCurrentPage, pages, items);
                        if (progressCallback != null)
                        {
                            progressCallback.onStep(100, "Got cashier out history");
                        }
                        showCashier(progressCallback, finishRunnable, isCashierRefresh);
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        showAlert(R.string.title_error, throwable.getMessage(), finishRunnable);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable)
            {
                showAlert(R.string.title_error, throwable.getMessage(), finishRunnable);
            }
        });
    }

    @Override
    protected void onLoadComplete()
    {
    }

    // Update scene

    private void linkEula()
    {
        // Opens the settings popup with arguments true and 2; the agreement tap rectangle and the
        // checkbox both use this.
        RealSettingsScene settingsScene = new RealSettingsScene(mFactory);
        settingsScene.showPopup(true, 2);
    }

    private void refresh()
    {
        // Sets the state labels and the agreement checkbox from current session data and
        // preferences; needs the controls created in loadAssets.
        boolean isApplicationComplete = SessionData.getInstance().getUserData().isComplete();
        mApplicationStateRed.setVisible(!isApplicationComplete);
        mApplicationStateGreen.setVisible(isApplicationComplete);
        mOutEULACheckbox.setChecked(mPreferences.getBoolean("agreeRead", false));
    }

    // History

    private void clearHistory()
    {
        // The list is copied and cleared before the removal is queued, so rows added right after
        // this call are not removed by it. The detaching runs on the engine's update thread, where
        // the entity tree is changed.
        mHistoryScroller.setContentY(0);

        if (!mHistoryEntities.isEmpty())
        {
            final List<IEntity> entities = new ArrayList<IEntity>();
            entities.addAll(mHistoryEntities);
            mHistoryEntities.clear();

            mFactory.getActivity().runOnUpdateThread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (IEntity entity : entities)
                    {
                        ComponentFactory.clearEntity(entity);
                    }
                }
            }, false);
        }
    }

    private void addHistoryItem(IEntity bg, float y, final String id, String name, String sum, String date, String status, int statusColor, boolean addDeleteButton, boolean isBoldSum, boolean isBoldStatus)
    {
        // Each row is 45 pixels tall, with five columns fitted into fixed areas starting at x 0,
        // 87, 434, 527 and 639. A bold font is used for the sum when isBoldSum is set, and for the
        // status when isBoldStatus is set.
        IFont font = mFactory.createFont(16, Color.WHITE);
        Text textId = mFactory.createText(bg, font, id, 0, y);
        ComponentFactory.fitText(textId, new Area(0, y, 85, 45), HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        mHistoryEntities.add(textId);

        Text textName = mFactory.createText(bg, font, name, 97, y);
        ComponentFactory.fitText(textName, new Area(87, y, 345, 45), HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        mHistoryEntities.add(textName);

        Text textSum = mFactory.createText(bg, isBoldSum ? mFactory.getSegouBold(18, Color.WHITE) : font, sum, 0, y);
        ComponentFactory.fitText(textSum, new Area(434, y, 91, 45), HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        mHistoryEntities.add(textSum);

        Text textDate = mFactory.createText(bg, font, date, 0, y);
        ComponentFactory.fitText(textDate, new Area(527, y, 110, 45), HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        mHistoryEntities.add(textDate);

        IFont status_font = mFactory.createFont(16, statusColor, isBoldStatus ? 1 : 0);

        Text textStatus = mFactory.createText(bg, status_font, status, 0, y);

        ComponentFactory.fitText(textStatus, new Area(639, y, 126, 45), HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
        mHistoryEntities.add(textStatus);

        if (addDeleteButton)
        {
            // The delete button sits at x 635, 5 pixels above the row, over the status column. It
            // is added only for withdrawals with status New. Deleting sends the row id, then
            // reloads withdrawal history and balance through loadOutHistory, which closes the wait
            // scene.
            ButtonSprite deleteButton = mFactory.createButton(mScene, bg, new int[]{1, 2}, R.drawable.button_decline, new ButtonSprite.OnClickListener()
            {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    final WaitScene waitScene = new WaitScene(mFactory);
                    waitScene.show("Getting out history", R.drawable.wait_wait, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ServerHelper.deleteOutCashier(id, new ServerHelper.ISimpleServerListener()
                            {
                                @Override
                                public void onOk()
                                {
                                    loadOutHistory(waitScene);
                                }

                                @Override
                                public void onError(Throwable throwable)
                                {
                                    waitScene.back("Could not delete cashier item");
                                    showError(throwable);
                                }
                            });
                        }
                    });
                }
            });
            deleteButton.setPosition(635, y - 5);
            mHistoryEntities.add(deleteButton);
        }
    }

    private void loadOutHistory(final WaitScene waitScene)
    {
        // Reloads the current withdrawal page, then the balance. waitScene may be null when called
        // from showError, so every use is checked.
        getOutHistory(new ServerHelper.ICashierOutHistoryListener()
        {
            @Override
            public void onOk(int pages, List<CashierOutHistoryItem> outItems)
            {
                ServerHelper.getBalance(new ServerHelper.IBalanceListener()
                {
                    @Override
                    public void onOk(double balance)
                    {
                        SessionData.getInstance().setMoney(balance);
                        if (waitScene != null)
                        {
                            waitScene.back("Got out history and balance ok");
                        }
                    }

                    @Override
                    public void onActual(double actualBalance)
                    {
                        SessionData.getInstance().setMoneyActual(actualBalance);

                        // A new actual balance changes the allowed withdrawal range, so all three
                        // withdrawal sum inputs are cleared and get new limit messages from
                        // getOutMessage.
                        mOutQiwiSum.reset("");
                        mOutMobileSum.reset("");
                        mOutVisaSum.reset("");

                        ((InputText) mOutQiwiSum.getEdit()).setMessage(getOutMessage(mQiwiSetting));
                        ((InputText) mOutMobileSum.getEdit()).setMessage(getOutMessage(mMobileSetting));
                        ((InputText) mOutVisaSum.getEdit()).setMessage(getOutMessage(mVisaSetting));
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        if (waitScene != null)
                        {
                            waitScene.back("Got balance with error");
                        }
                        showError(throwable);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable)
            {
                if (waitScene != null)
                {
                    waitScene.back("Got out history with error");
                }
                showError(throwable);
            }
        });
    }

    private void refreshHistory()
    {
        // Draws the cached deposit page on the shared background and marks deposits as the visible
        // list. Rows are 45 pixels apart, so the content height is the row count × 45, for example
        // 10 rows give 450.
        synchronized (mHistoryLock)
        {
            mIsOutHistory = false;
            clearHistory();
            IEntity bg = mHistoryBackground;
            float y = 0;
            for (CashierHistoryItem item : mHistoryItems)
            {
                addHistoryItem(bg, y, item.getId(), item.getName(), item.getSum(), item.getDate(), "", Color.WHITE, false, item.isShowBold(), false);
                y += 45;
            }
            mHistoryScroller.setContentHeight(y);

        }
    }

    private void refreshHistory(int page, int pages, List<CashierHistoryItem> items)
    {
        // Stores the page data before rendering so updateNavigationButtons shows the new page and
        // count, then checks the items for the first card payment.
        mHistoryCurrentPage = page;
        mHistoryPages = pages;
        mHistoryItems.clear();
        mHistoryItems.addAll(items);

        refreshHistory();
        updateNavigationButtons();
        logFirstVisaPayment(items);
    }

    private void refreshOutHistory()
    {
        // Same layout as the deposit list, plus status text and colour. Rows with status New get a
        // delete button.
        synchronized (mHistoryLock)
        {
            mIsOutHistory = true;
            clearHistory();
            IEntity bg = mHistoryBackground;
            float y = 0;
            for (CashierOutHistoryItem item : mOutHistoryItems)
            {
                addHistoryItem(bg, y, item.getId(), item.getRequisites(), item.getSum(), item.getDate(), item.getStatusString(), item.getStatusColor(), CashierOutHistoryItem.Status.New.equals(item.getStatus()), item.isShowBold(), true);
                y += 45;
            }
            mHistoryScroller.setContentHeight(y);
        }
    }

    private void refreshOutHistory(int page, int pages, List<CashierOutHistoryItem> items)
    {
        // Stores the withdrawal page data and renders it, which also makes withdrawals the visible
        // list.
        mOutHistoryCurrentPage = page;
        mOutHistoryPages = pages;
        mOutHistoryItems.clear();
        mOutHistoryItems.addAll(items);
        refreshOutHistory();
        updateNavigationButtons();
    }

    // Tabs

    private void setActiveTab(int activeIndex, boolean addStack)
    {
        // Shows only the active tab. The loop unregisters every tab's touch areas and registers
        // them again only for the active tab, so each tab root in mTabs must have a list in
        // mTouchAreas. The rest of the method moves the shared controls, configures the approve
        // button, publishes cash-out limits, updates the header, saves preferences and records the
        // tab.
        for (int i = 0; i < mTabs.size(); i++)
        {
            IEntity tab = mTabs.get(i);
            tab.setVisible(i == activeIndex);

            List<ITouchArea> touchAreas = mTouchAreas.get(tab);
            for (ITouchArea touchArea : touchAreas)
            {
                mScene.unregisterTouchArea(touchArea);
                if (i == activeIndex)
                {
                    mScene.registerTouchArea(touchArea);
                }
            }
        }
        IEntity activeTab = mTabs.get(activeIndex);

        // Force set active tab visible
        activeTab.setVisible(true);

        // Deposit tabs get the deposit radios, withdrawal tabs get the withdrawal radios and the
        // agreement and application controls, and history gets none of them.
        boolean isInTab = isInTab(activeIndex);
        boolean isOutTab = isOutTab(activeIndex);

        attachTouchArea(mRadioInVisa, activeTab, isInTab);
        attachTouchArea(mRadioOutVisa, activeTab, isOutTab);

        if (!mIsUSD)
        {
            attachTouchArea(mRadioInQiwi, activeTab, isInTab);
            attachTouchArea(mRadioInMobile, activeTab, isInTab);
            attachTouchArea(mRadioOutQiwi, activeTab, isOutTab);
            attachTouchArea(mRadioOutMobile, activeTab, isOutTab);
        }

        attachTouchArea(mApplicationStateGreen, activeTab, isOutTab);
        attachTouchArea(mApplicationStateRed, activeTab, isOutTab);
        attachTouchArea(mOutApplicationLink, activeTab, isOutTab);
        attachTouchArea(mOutEULALink, activeTab, isOutTab);
        attachTouchArea(mOutEULACheckbox, activeTab, isOutTab);

        attachTouchArea(mButtonApprove, activeTab, isInTab || isOutTab);
        // The approve button sits at (614, 258) on deposit tabs and at (610, 245) on withdrawal
        // tabs. On a withdrawal tab it is disabled when the actual balance is below MIN_OUT_SUM.
        if (isInTab)
        {
            mButtonApprove.setPosition(614, 258);
        }
        mButtonApprove.setEnabled(true);
        if (isOutTab)
        {
            mButtonApprove.setPosition(610, 245);

            if (!canOutput())
            {
                mButtonApprove.setEnabled(false);
            }
        }
        // The old listener is cleared first, so the history tab, which sets none, leaves the
        // button without a click action.
        mButtonApprove.setOnClickListener(null);
        switch (activeIndex)
        {
            case TAB_IN_QIWI:
                mInGroup.setCheckedRadio(mRadioInQiwi);
                mButtonApprove.setOnClickListener(mInQiwiApproveListener);
                break;
            case TAB_IN_MOBILE:
                mInGroup.setCheckedRadio(mRadioInMobile);
                mButtonApprove.setOnClickListener(mInMobileApproveListener);
                break;
            case TAB_IN_VISA:
                mInGroup.setCheckedRadio(mRadioInVisa);
                mButtonApprove.setOnClickListener(mInVisaApproveListener);
                break;
            case TAB_OUT_QIWI:
                mOutGroup.setCheckedRadio(mRadioOutQiwi);
                mButtonApprove.setOnClickListener(mOutQiwiApproveListener);
                // The withdrawal cases publish the method's limits to the static fields read by
                // sBalanceSumValidator; a withdrawal sum is validated against the tab that was
                // last activated.
                mCashOutCurrency = mQiwiSetting.getCashOutCurrency();
                mCashOutMin = mQiwiSetting.getCachOutMin();
                mCashOutMax = mQiwiSetting.getCachOutMax();
                break;
            case TAB_OUT_MOBILE:
                mOutGroup.setCheckedRadio(mRadioOutMobile);
                mButtonApprove.setOnClickListener(mOutMobileApproveListener);
                mCashOutCurrency = mMobileSetting.getCashOutCurrency();
                mCashOutMin = mMobileSetting.getCachOutMin();
                mCashOutMax = mMobileSetting.getCachOutMax();
                break;
            case TAB_OUT_VISA:
                mOutGroup.setCheckedRadio(mRadioOutVisa);
                mButtonApprove.setOnClickListener(mOutVisaApproveListener);
                mCashOutCurrency = mVisaSetting.getCashOutCurrency();
                mCashOutMin = mVisaSetting.getCachOutMin();
                mCashOutMax = mVisaSetting.getCachOutMax();
                break;
            case TAB_HISTORY:
                // On the history tab, scene touches go to the scroller so the rows can be dragged.
                mScene.setOnSceneTouchListener(mHistoryScroller);
                break;
        }
        mInButton.setChecked(isInTab(activeIndex));
        mOutButton.setChecked(isOutTab(activeIndex));
        mHistoryButton.setChecked(activeIndex == TAB_HISTORY);

        // Saves the tab for createTabs and the header buttons: "lastCashierTab" always, and
        // "lastCashierInSystem" or "lastCashierOutSystem" for the matching kind. apply() writes in
        // the background.
        SharedPreferences.Editor edit = mFactory.getPreferences().edit();
        edit.putInt("lastCashierTab", activeIndex);
        if (isInTab(activeIndex))
        {
            edit.putInt("lastCashierInSystem", activeIndex);
        }
        if (isOutTab(activeIndex))
        {
            edit.putInt("lastCashierOutSystem", activeIndex);
        }
        edit.apply();

        if (addStack)
        {
            mBackStack.push(activeIndex);
        }
    }

    private static boolean isInTab(int tabIndex)
    {
        // Deposit tabs are indices 0 to 2.
        return tabIndex == TAB_IN_QIWI || tabIndex == TAB_IN_VISA || tabIndex == TAB_IN_MOBILE;
    }

    private static boolean isOutTab(int tabIndex)
    {
        // Withdrawal tabs are indices 3 to 5.
        return tabIndex == TAB_OUT_QIWI || tabIndex == TAB_OUT_VISA  || tabIndex == TAB_OUT_MOBILE;
    }

    private void attachTouchArea(RectangularShape touchArea, IEntity parent, boolean attach)
    {
        // Detaching and unregistering first lets a shared control move from one tab to another and
        // makes repeated calls harmless. With attach false the control is left detached and
        // receives no touches.
        touchArea.detachSelf();
        mScene.unregisterTouchArea(touchArea);
        if (attach)
        {
            parent.attachChild(touchArea);
            mScene.registerTouchArea(touchArea);
        }
    }

    // Tabs

    private EditableComponent<String, InputText> createTextEdit(String value, String hint, String title, List<ITouchArea> touchAreas, int errorMessageId, AbstractInput.Validator<String> validator, AbstractInput.OnChangeListener<String> listener)
    {
        BaseActivity activity = mFactory.getActivity();
        // A numeric text input with up to 10 characters; an empty title falls back to the generic
        // edit title. The input joins the tab's touch areas, and the wrapper adds the validator
        // and check mark.
        InputText textEdit = new InputText(activity, "", StringUtil.isEmptyString(title) ? activity.getString(R.string.title_edit) : title, hint, mEditRegion, mEditFont, 10);
        textEdit.addChangeListener(listener);
        textEdit.setValue(value);
        textEdit.setNumber(true);
        touchAreas.add(textEdit);
        return new EditableComponent<String, InputText>(textEdit, mFactory, errorMessageId, mCheckRegion, validator);
    }

    private void reloadEditableSpinner(EditableComponent<String, EditableInputSpinner> spinner, EditableInputSpinner skip)
    {
        EditableInputSpinner edit = spinner.getEdit();
        // The spinner that caused the change is skipped so it is not reloaded over its own new
        // value.
        if (!edit.equals(skip))
        {
            edit.reloadValues();
        }
    }

    private void reloadEditableSpinnerWithSessionData(EditableComponent<String, EditableInputSpinner> spinner, EditableInputSpinner skip)
    {
        EditableInputSpinner edit = spinner.getEdit();
        if (!edit.equals(skip))
        {
            // Reloads the spinner with the phone numbers currently held in SessionData.
            String[] phones = SessionData.getInstance().getMobiles();
           edit.reloadValues(phones);
        }
    }

    private EditableComponent<String, EditableInputSpinner> createEditableSpinner(
            String key,
            String hint,
            String saveKey,
            int messageId,
            int editMessageId,
            List<ITouchArea> touchAreas,
            int errorMessageId,
            AbstractInput.Validator<String> validator,
            AbstractInput.OnChangeListener<String> listener)
    {

        // Overload for spinners that start with no preset values, such as the withdrawal card
        // input.
        return createEditableSpinner(key, hint, saveKey, messageId, editMessageId, new String[0], touchAreas, errorMessageId, validator, listener);
    }

    private EditableComponent<String, EditableInputSpinner> createEditableSpinner(
            String key,
            String hint,
            String saveKey,
            int messageId,
            int editMessageId,
            String[] values,
            List<ITouchArea> touchAreas,
            int errorMessageId,
            AbstractInput.Validator<String> validator,
            AbstractInput.OnChangeListener<String> listener)
    {

        BaseActivity activity = mFactory.getActivity();

        // Auto save is off, so a typed value is stored in the list only through saveNewValue,
        // which the withdrawal card flow calls after the server accepts. When a card list changes,
        // mOutVisaNumber reloads unless it is the spinner that changed.
        EditableInputSpinner edit = new EditableInputSpinner(activity, getString(messageId), key, saveKey, values, mEditRegion, mSpinnerArrowRegion, 13, mEditFont, 5);
        edit.setMessage(getString(editMessageId));
        edit.setHint(hint);
        edit.addChangeListener(listener);
        edit.setAutoSave(false);
        edit.setNumber(true);
        edit.setListChangeListener(new EditableInputSpinner.ListChangeListener()
        {
                @Override
                public void onChanged(EditableInputSpinner spinner, String key) {
                    if (KEY_CARDS.equals(key)){
                        reloadEditableSpinner(mOutVisaNumber, spinner);
                    }
                }
            });
        touchAreas.add(edit);
        EditableComponent<String, EditableInputSpinner> editable = new EditableComponent<String, EditableInputSpinner>(edit, mFactory, errorMessageId, mCheckRegion, validator);
        // A prefilled value is validated at once so its check mark or error shows before any
        // input.
        if (!StringUtil.isEmptyString((String) edit.getValue()))
        {
            editable.validate();
        }
        return editable;
    }

    private EditableComponent<String, InputSpinner> createSpinner(String[] values, String value, List<ITouchArea> touchAreas, int errorMessageId, AbstractInput.Validator<String> validator,
                                                                  AbstractInput.OnChangeListener<String> listener)
    {
        BaseActivity activity = mFactory.getActivity();
        // Plain value spinner; a null value keeps its default selection. The touch area joins the
        // tab list and the wrapper adds the validator.
        InputSpinner edit = new InputSpinner(activity, getString(R.string.spinner_message), values, mEditRegion, mSpinnerArrowRegion, 13, mEditFont, 5);
        edit.addChangeListener(listener);
        if (value != null)
        {
            edit.setValue(value);
        }
        touchAreas.add(edit);
        return new EditableComponent<String, InputSpinner>(edit, mFactory, errorMessageId, mCheckRegion, validator);
    }

    private void resetEditables(IEntity parent)
    {
        // Only direct children of the tab root are reset, so every editable that must clear after
        // a request has to be attached straight to the tab background.
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++)
        {
            IEntity child = parent.getChildByIndex(i);
            if (child instanceof EditableComponent)
            {
                EditableComponent<?, ?> component = (EditableComponent) child;
                component.resetDefault();
            }
        }
    }

    private RadioButton createRadioButton(RadioGroup group, ITiledTextureRegion region, IFont font, String text, float x, float y)
    {
        // Registered with the scene at once; the tab-bound overloads also add it to the tab's list
        // so setActiveTab can unregister it while the tab is hidden.
        RadioButton button = mFactory.createRadioButton(region, font, text);
        button.setPosition(x, y);
        mScene.registerTouchArea(button);
        group.add(button);
        return button;
    }

    private RadioButton createRadioButton(RadioGroup group, float x, float y)
    {
        // Method selector radio with no text; auto align is off so the given position is kept.
        RadioButton button = mFactory.createRadioButton(mRadioRegion);
        button.setAutoAlign(false);
        button.setPosition(x, y);
        mScene.registerTouchArea(button);
        group.add(button);
        return button;
    }

    private RadioButton createRadioButton(IEntity parent, RadioGroup group, ITiledTextureRegion region, IFont font, String title, float x, float y, List<ITouchArea> touchAreas)
    {
        // Attaches the button to the tab and adds it to the tab's touch list with centred text.
        RadioButton button = createRadioButton(group, region, font, title, x, y);
        button.setTextAlignment(HorizontalAlignment.Center);
        parent.attachChild(button);
        touchAreas.add(button);
        return button;
    }

    private RadioButton createRadioButton(IEntity parent, RadioGroup group, ITiledTextureRegion region, IFont font, int sum, boolean special, float x, float y, List<ITouchArea> touchAreas)
    {
        // The caption is "+" plus the formatted sum, and the tag holds the integer sum that
        // approve listeners and findButtonWithValue read.
        String title = "+" + StringUtil.formatMoney(sum, true);
        RadioButton button = createRadioButton(parent, group, region, font, title, x, y, touchAreas);
        button.setTag(sum);
        return button;
    }

    private IEntity createInVisaTab(final IEntity parent)
    {
        // Builds the card deposit tab: saved-card chooser, a grid of preset sum buttons, an
        // "other" button and the approve listener. The background varies with USD mode.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();

        int bg = mIsUSD ? R.drawable.cashier_in_visa_bg_sng : R.drawable.cashier_in_visa_bg;

        final Sprite bg1 = mFactory.createSprite(parent, bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        // Values are filled right away by refreshCards from the card setting.
        mInVisaNumber = createSpinner(null, null, touchAreas, R.string.wrong_card, null, null);
        refreshCards();
        mInVisaNumber.setPosition(295, 265);
        mInVisaNumber.setEditWidth(245);
        bg1.attachChild(mInVisaNumber);

        ITiledTextureRegion buttonRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_sms);
        IFont sumFont = mFactory.getSegouBold(22, Color.WHITE);

        CashierMoneyField moneyField = (CashierMoneyField) mVisaSetting.getField("sum");

        // Sum buttons start at (285, 60), step 165 to the right and wrap every third button with y
        // += 85, so the first four land at (285, 60), (450, 60), (615, 60) and (285, 145). The
        // second button starts checked.
        float x = 285;
        float y = 60;
        final int[] sums = mFactory.getActivity().getResources().getIntArray(mIsUSD ? R.array.cashier_sums : R.array.cashier_sums_rub);
        for (int i = 0; i < sums.length; i++)
        {
            int sum = sums[i];
            final RadioButton radio = createRadioButton(bg1, mVisaGroup, buttonRegion, sumFont, sum, sum < 10, x, y, touchAreas);
            mRadioVisas.add(radio);
            x += 165;
            if (i == 1)
            {
                mVisaGroup.setCheckedRadio(radio);
            }
            if ((i + 1) % 3 == 0)
            {
                x = 285;
                y += 85;
            }
        }
        // The "other" button sits at (615, 145) and takes its limits from the card setting's "sum"
        // field.
        mRadioVisaOther = createOtherSumButton(moneyField, bg1, sumFont, mVisaGroup, touchAreas);

        mInVisaApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                InputSpinner edit = (InputSpinner) mInVisaNumber.getEdit();
                // Choosing the "new card" label sends a null card number, so the server treats it
                // as a new card.
                final String cardNumber = getString(R.string.cashier_new_card).equals(edit.getValue()) ? null : (String) edit.getValue();
                RadioButton buttonSum = mVisaGroup.getCheckedRadio();
                // The "other" button's tag stays 0 until a sum is entered, so the sum > 0 check
                // skips the request when "other" is chosen without a value.
                final double sum = (Integer) buttonSum.getTag();
                if (sum > 0)
                {
                    mSum = sum;
                    mVisaWaitScene = new WaitScene(mFactory);
                    final String card = cardNumber;
                    mVisaWaitScene.show("In Visa request", R.drawable.wait_wait, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            CashierMoneyField moneyField = (CashierMoneyField) mVisaSetting.getField("sum");
                            final double totalSum = sum;
                            // Records "userMadeDeposit" in preferences before the request is sent.
                            disableFirstDialog();
                            ServerHelper.payCard(mVisaSetting.getAction(), card, totalSum, new ServerHelper.IPayLinkListener()
                            {
                                @Override
                                public void onOk(String link)
                                {
                                    resetEditables(bg1);
                                    // An inner setting or a null link means there is no page to
                                    // show: an alert is shown and its OK reloads balance, card
                                    // list and history. Otherwise the link loads in the WebView,
                                    // and onPageFinished shows it and closes mVisaWaitScene.
                                    if (mVisaSetting.isInner() || link == null)
                                    {
                                        showAlert(R.string.title_success, "Ваш платеж обрабатывается. Это может занять несколько минут.", new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                reloadAfterSuccess(mVisaWaitScene);
                                                mVisaWaitScene = null;
                                            }
                                        });
                                    }
                                    else
                                    {
                                        LogUtil.w(this, "Redirecting to: " + link);
                                        mWebView.loadUrl(link);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable)
                                {
                                    // On failure the shared card wait scene is closed and cleared
                                    // so later WebView callbacks do not touch it.
                                    showError(throwable);
                                    mVisaWaitScene.back("In Visa request failed");
                                    mVisaWaitScene = null;
                                }
                            });
                        }
                    });
                }
            }
        };
        mTouchAreas.put(bg1, touchAreas);
        return bg1;
    }

    private IEntity createInQiwiTab(IEntity parent)
    {
        // Builds the qiwi deposit tab: a phone chooser prefilled from SessionData, preset sum
        // buttons in the same grid as the card tab, an "other" button and the approve listener.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();

        final Sprite bg = mFactory.createSprite(parent, R.drawable.cashier_in_qiwi_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        String[] mobilePhones = SessionData.getInstance().getMobiles();
        mInQiwiMobile = createEditableSpinner(KEY_MOBILE, MOBILE_HINT, "InQiwi", R.string.spinner_mobiles_message, R.string.input_mobile, mobilePhones, touchAreas, R.string.wrong_mobile, mQiwiMobileValidator, null);
        mInQiwiMobile.setPosition(295, 265);
        mInQiwiMobile.setEditWidth(245);
        bg.attachChild(mInQiwiMobile);

        ITiledTextureRegion buttonRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_sms);
        IFont sumFont = mFactory.getSegouBold(22, Color.WHITE);

        CashierMoneyField moneyField = (CashierMoneyField) mQiwiSetting.getField("sum");

        float x = 285;
        float y = 60;
        final int[] sums = mFactory.getActivity().getResources().getIntArray(mIsUSD ? R.array.cashier_sums : R.array.cashier_sums_rub);
        for (int i = 0; i < sums.length; i++)
        {
            int sum = sums[i];
            final RadioButton radio = createRadioButton(bg, mQiwiGroup, buttonRegion, sumFont, sum, sum < 10, x, y, touchAreas);
            mRadioQiwis.add(radio);
            x += 165;
            if (i == 1)
            {
                mQiwiGroup.setCheckedRadio(radio);
            }
            if ((i + 1) % 3 == 0)
            {
                x = 285;
                y += 85;
            }
        }
        mRadioQiwiOther = createOtherSumButton(moneyField, bg, sumFont, mQiwiGroup, touchAreas);

        mInQiwiApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(final ButtonSprite buttonSprite, final float x, final float y)
            {

                final EditableInputSpinner edit = (EditableInputSpinner) mInQiwiMobile.getEdit();
                final String mobile = edit.getValue();

                // Only an empty phone field opens the input prompt; a non-empty value goes on to
                // the request. When the prompt is confirmed, the check mark is hidden and the
                // listener runs again with the entered number.
                if (!mInQiwiMobile.validate() && StringUtil.isEmptyString(mobile))
                {
                    edit.addInputListener(new AbstractInput.OnInputListener<String>()
                    {
                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onOk(String value)
                        {
                            // The input listener removes itself first, so it fires once per prompt
                            // and the click run again does not find it still attached.
                            edit.removeInputListener(this);
                            mInQiwiMobile.setCheckVisible(false);
                            mInQiwiApproveListener.onClick(buttonSprite, x, y);
                        }

                        @Override
                        public void onCancel()
                        {
                            edit.removeInputListener(this);
                        }
                    });
                    edit.callAction();
                }
                else
                {

                    final WaitScene waitScene = new WaitScene(mFactory);
                    waitScene.show("In Qiwi request", R.drawable.wait_wait, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RadioButton buttonSum = mQiwiGroup.getCheckedRadio();
                            final double sum = (Integer) buttonSum.getTag();
                            if (sum > 0)
                            {
                                CashierMoneyField moneyField = (CashierMoneyField) mQiwiSetting.getField("sum");
                                final double totalSum = sum;
                                // A number not yet stored in session data is to be saved.
                                Boolean needToSave = !SessionData.getInstance().hasMobile(mobile);
                                // Records "userMadeDeposit" and sends the phone in short form from
                                // getShortMobile, with needToSave telling the server whether the
                                // number is new.
                                disableFirstDialog();
                                ServerHelper.payMobile(mQiwiSetting.getAction(), getShortMobile(mobile), totalSum, needToSave, new ServerHelper.IPayLinkListener()
                                {
                                    @Override
                                    public void onOk(String link)
                                    {
                                        // Adds the number to SessionData and reloads the other
                                        // three phone spinners, skipping this one.
                                        refreshMobilePhones(mobile, edit);

                                        waitScene.back("In Qiwi request succeeded");

                                        resetEditables(bg);
                                        mInQiwiMobile.setFieldComplete(true);
                                        // Shows a popup with the sum, the phone and buttons for
                                        // the wallet app, site and terminal map, then reschedules
                                        // bonus notifications.
                                        QiwiPopupScene popupScene = new QiwiPopupScene(mFactory, sum, mobile);
                                        popupScene.showPopup();

                                        updateBonuses(sum);
                                    }

                                    @Override
                                    public void onError(Throwable throwable)
                                    {
                                        showError(throwable);

                                        waitScene.back("In Qiwi request failed");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        };

        mTouchAreas.put(bg, touchAreas);
        return bg;
    }

    private static final class MobileValidator extends AbstractInput.Validator<String>
    {
        /**
         * Checks and normalises phone numbers using the country prefixes from the server.
         */
        private final Pattern mPattern;

        public MobileValidator(Collection<String> prefixes, int messageId)
        {
            super(messageId);
            // The prefixes are joined into a regex alternation without escaping, so each is
            // treated as pattern text.
            StringBuilder sb = new StringBuilder();
            for (String prefix : prefixes)
            {
                if (sb.length() != 0)
                {
                    sb.append("|");
                }
                sb.append(prefix);
            }
            // Matches an optional "+", an optional "8" or server prefix, then exactly ten digits,
            // each allowed to follow "(", ")", space or dash.
            mPattern = Pattern.compile(String.format("\\+?((?:8|%s)?)(([() -]*\\d){10})", sb.toString()));
        }

        @Override
        public String validate(String value)
        {
            String result = null;
            if (value != null)
            {
                Matcher matcher = mPattern.matcher(value);
                if (matcher.matches())
                {
                    // "8" and a missing prefix both become "7". Example: "8123456789" has only ten
                    // digits, so the prefix backtracks to empty and the output is "+7 (812)
                    // 345-6789"; "+7 (900) 123-4567" with prefix "7" returns unchanged.
                    String prefix = matcher.group(1);
                    if (prefix.equals("8") || prefix.isEmpty())
                    {
                        prefix = "7";
                    }

                    String number = matcher.group(2).replaceAll("[() -]", "");
                    result = number.replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "+" + prefix + " ($1) $2-$3");
                }
            }
            return result;
        }

    }

    private IEntity createInMobilePaymentsTab(IEntity parent)
    {
        // Builds the mobile deposit tab like the qiwi tab, but with its own sum arrays and a
        // success dialog in place of the popup.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();

        final Sprite bg = mFactory.createSprite(parent, R.drawable.cashier_in_mobile_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);


        String[] mobilePhones = SessionData.getInstance().getMobiles();
        mInMobilePhone = createEditableSpinner(KEY_MOBILE, MOBILE_HINT, "InMobile", R.string.spinner_mobiles_message, R.string.input_mobile, mobilePhones, touchAreas, R.string.wrong_mobile, mMobilePhoneValidator, null);
        mInMobilePhone.setPosition(295, 265);
        mInMobilePhone.setEditWidth(245);
        bg.attachChild(mInMobilePhone);

        ITiledTextureRegion buttonRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_sms);
        IFont sumFont = mFactory.getSegouBold(22, Color.WHITE);

        CashierMoneyField moneyField = (CashierMoneyField) mMobileSetting.getField("sum");

        float x = 285;
        float y = 60;
        final int[] sums = mFactory.getActivity().getResources().getIntArray(mIsUSD ? R.array.cashier_sums_qiwi : R.array.cashier_sums_qiwi_rub);
        for (int i = 0; i < sums.length; i++)
        {
            int sum = sums[i];
            final RadioButton radio = createRadioButton(bg, mMobileGroup, buttonRegion, sumFont, sum, sum < 10, x, y, touchAreas);
            mRadioMobiles.add(radio);
            x += 165;
            if (i == 1)
            {
                mMobileGroup.setCheckedRadio(radio);
            }
            if ((i + 1) % 3 == 0)
            {
                x = 285;
                y += 85;
            }
        }
        mRadioMobileOther = createOtherSumButton(moneyField, bg, sumFont, mMobileGroup, touchAreas);

        mInMobileApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(final ButtonSprite buttonSprite, final float x, final float y)
            {

                final EditableInputSpinner edit = (EditableInputSpinner) mInMobilePhone.getEdit();
                final String mobile = edit.getValue();

                // As on the qiwi tab, only an empty field opens the input prompt, and its OK runs
                // this listener again.
                if (!mInMobilePhone.validate() && StringUtil.isEmptyString(mobile))
                {
                    edit.addInputListener(new AbstractInput.OnInputListener<String>()
                    {
                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onOk(String value)
                        {
                            edit.removeInputListener(this);
                            mInMobilePhone.setCheckVisible(false);
                            mInMobileApproveListener.onClick(buttonSprite, x, y);
                        }

                        @Override
                        public void onCancel()
                        {
                            edit.removeInputListener(this);
                        }
                    });
                    edit.callAction();
                }
                else
                {

                    final WaitScene waitScene = new WaitScene(mFactory);
                    waitScene.show("In mobile commerce request", R.drawable.wait_wait, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RadioButton buttonSum = mMobileGroup.getCheckedRadio();
                            final double sum = (Integer) buttonSum.getTag();
                            if (sum > 0)
                            {
                                CashierMoneyField moneyField = (CashierMoneyField) mMobileSetting.getField("sum");
                                final double totalSum = sum;
                                // needToSave is true when SessionData does not hold the number
                                // yet.
                                Boolean needToSave = !SessionData.getInstance().hasMobile(mobile);
                                disableFirstDialog();
                                ServerHelper.payMobile(mMobileSetting.getAction(), getShortMobile(mobile), totalSum, needToSave, new ServerHelper.IPayLinkListener()
                                {
                                    @Override
                                    public void onOk(String link)
                                    {
                                        refreshMobilePhones(mobile, edit);

                                        waitScene.back("In mobile commerce request succeeded");

                                        resetEditables(bg);
                                        mInMobilePhone.setFieldComplete(true);
                                        final BaseActivity activity = mFactory.getActivity();
                                        // The success dialog is built on the UI thread; its
                                        // positive button opens the messaging app by starting
                                        // ACTION_MAIN with the SMS and MMS type.
                                        activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                builder.setMessage(R.string.message_mobile_commerce_ok);
                                                builder.setTitle(activity.getString(R.string.title_success));
                                                builder.setNegativeButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                builder.setPositiveButton(activity.getString(R.string.btn_messages), new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {
                                                        dialogInterface.dismiss();
                                                        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                                                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        sendIntent.setType("vnd.android-dir/mms-sms");
                                                        startActivity(sendIntent);
                                                    }
                                                });
                                                builder.show();
                                            }
                                        });

                                        updateBonuses(sum);
                                    }

                                    @Override
                                    public void onError(Throwable throwable)
                                    {
                                        showError(throwable);

                                        waitScene.back("In mobile commerce request failed");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        };

        mTouchAreas.put(bg, touchAreas);
        return bg;
    }

    private boolean canOutput()
    {
        // Uses the global MIN_OUT_SUM of 10, not the selected method's own minimum; it decides
        // whether withdrawal inputs and the approve button are enabled.
        return SessionData.getInstance().getMoneyActual() >= MIN_OUT_SUM;
    }

    private String getOutMessage(CashierSetting cs)
    {
        // Builds the hint for a withdrawal sum input. Example with no currency set: an actual
        // balance of 5 gives a maximum of min(5, 250) = 5, below 10, so the not-enough-money text
        // for 10 is returned; a balance of 100 gives the range text 10 to 100.
        String message = "";
        double minDefaultSum = cs.getCashOutCurrency() == null ? MIN_OUT_SUM : cs.getCachOutMin();
        double maxDefaultSum = cs.getCashOutCurrency() == null ? MAX_OUT_SUM : cs.getCachOutMax();
        double maxSum = Math.min(SessionData.getInstance().getMoneyActual(), maxDefaultSum);
        message = MessageFormat.format(getString(R.string.error_format_not_enough_money), StringUtil.formatMoney(minDefaultSum, true));
        if (maxSum >= minDefaultSum)
        {
            message = MessageFormat.format(getString(mIsUSD ? R.string.input_format_sum_usd : R.string.input_format_sum_rub), StringUtil.formatMoney(minDefaultSum, true), StringUtil.formatMoney(maxSum, true));
        }
        return message;
    }

    private IEntity createOutVisaTab(IEntity parent)
    {
        // Builds the card withdrawal tab: sum, card number, month and year inputs whose wrappers
        // go into components for validateOut. The approve listener validates and then warns or
        // sends.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();
        final List<EditableComponent<?, ? extends AbstractInput<?>>> components = new ArrayList<EditableComponent<?, ? extends AbstractInput<?>>>();

        int bg = mIsUSD ? R.drawable.cashier_out_visa_bg_sng : R.drawable.cashier_out_visa_bg;
        final Sprite bg1 = mFactory.createSprite(parent, bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        mOutVisaSum = createTextEdit("", "", getOutMessage(mVisaSetting), touchAreas, R.string.error_out_sum, sBalanceSumValidator, null);
        // Input is blocked when the actual balance is below MIN_OUT_SUM at creation time.
        mOutVisaSum.getEdit().setCanInput(canOutput());
        mOutVisaSum.setPosition(290, 118);
        mOutVisaSum.setEditWidth(200);
        bg1.attachChild(mOutVisaSum);
        components.add(mOutVisaSum);

        mOutVisaNumber = createEditableSpinner(KEY_CARDS, CARD_HINT, "OutVisa", R.string.spinner_cards_message, R.string.input_card, touchAreas, R.string.wrong_card, sCardValidator, null);
        mOutVisaNumber.setPosition(290, 185);
        mOutVisaNumber.setEditWidth(275);
        bg1.attachChild(mOutVisaNumber);
        components.add(mOutVisaNumber);

        String[] monthsValues = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
        };
        mOutVisaMonth = createSpinner(monthsValues, null, touchAreas, R.string.spinner_message, null, null);
        mOutVisaMonth.setPosition(290, 253);
        mOutVisaMonth.setEditWidth(90);
        mOutVisaMonth.setShowGreen(false);
        bg1.attachChild(mOutVisaMonth);
        components.add(mOutVisaMonth);

        mOutVisaSeparator = mFactory.createText(26, Color.WHITE, "/");
        PositionUtil.setCenter(mOutVisaSeparator, 400, 270);
        bg1.attachChild(mOutVisaSeparator);

        // Expiry years run from the current year through the next ten, eleven values in all.
        int baseYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<String>();
        for (int i = 0; i < 11; i++)
        {
            years.add(Integer.toString(baseYear + i));
        }
        String[] yearsValues = new String[years.size()];
        years.toArray(yearsValues);
        mOutVisaYear = createSpinner(yearsValues, null, touchAreas, R.string.spinner_message, null, null);
        mOutVisaYear.setPosition(415, 253);
        mOutVisaYear.setEditWidth(120);
        bg1.attachChild(mOutVisaYear);
        components.add(mOutVisaYear);

        final Runnable outVisaRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The sum text already passed sBalanceSumValidator, so it holds an integer string.
                final double sum = Double.parseDouble(((InputText) mOutVisaSum.getEdit()).getValue());
                final WaitScene waitScene = new WaitScene(mFactory);
                waitScene.show("Out visa request", R.drawable.wait_wait, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final EditableInputSpinner edit = (EditableInputSpinner) mOutVisaNumber.getEdit();
                        final String value = (String) edit.getValue();
                        // Spaces from sCardValidator's format are removed before sending; the
                        // formatted value is saved to the card list only after the server accepts
                        // the request.
                        String number = value.replace(" ", "");
                        String month = ((InputSpinner) mOutVisaMonth.getEdit()).getValue();
                        String year = ((InputSpinner) mOutVisaYear.getEdit()).getValue();
                        ServerHelper.cashoutVisa(number, sum, month, year, new ServerHelper.ISimpleServerListener()
                        {
                            @Override
                            public void onOk()
                            {
                                edit.saveNewValue(value);
                                // refreshOutTab clears the inputs and reloads history and balance.
                                // Only then is success shown, and its OK opens the withdrawal
                                // history.
                                refreshOutTab(mVisaSetting, mOutVisaSum, mOutVisaNumber, new ServerHelper.ISimpleServerListener()
                                {
                                    @Override
                                    public void onOk()
                                    {
                                        resetEditables(bg1);
                                        waitScene.back("Out visa request ok");
                                        showAlert(R.string.title_success, getString(R.string.message_out_success), new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                showOutHistory();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable throwable)
                                    {
                                        waitScene.back("Out visa refersh error");
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                // A rejected request hides the check marks so the inputs no longer
                                // look confirmed.
                                mOutVisaNumber.setCheckVisible(false);
                                mOutVisaSum.setCheckVisible(false);
                                showError(throwable);

                                waitScene.back("Out visa request failed");
                            }
                        });
                    }
                });
            }
        };
        mOutVisaApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float v, float v2)
            {
                // The warning dialog appears only when the actual balance is below the total
                // balance; otherwise the request starts at once.
                if (validateOut(components))
                {
                    showOutWarningDialog(outVisaRunnable);
                }
            }
        };

        mTouchAreas.put(bg1, touchAreas);
        return bg1;
    }

    private IEntity createOutQiwiTab(IEntity parent)
    {
        // Builds the qiwi withdrawal tab: a sum input and a phone chooser, sent through cashout
        // with method code 1.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();
        final List<EditableComponent<?, ? extends AbstractInput<?>>> components = new ArrayList<EditableComponent<?, ? extends AbstractInput<?>>>();

        final Sprite bg = mFactory.createSprite(parent, R.drawable.cashier_out_qiwi_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        mOutQiwiSum = createTextEdit("", "", getOutMessage(mQiwiSetting), touchAreas, R.string.error_out_sum, sBalanceSumValidator, null);
        mOutQiwiSum.getEdit().setCanInput(canOutput());
        mOutQiwiSum.setPosition(290, 120);
        mOutQiwiSum.setEditWidth(200);
        bg.attachChild(mOutQiwiSum);
        components.add(mOutQiwiSum);

        String[] mobilePhones = SessionData.getInstance().getMobiles();
        mOutQiwiMobile = createEditableSpinner(KEY_MOBILE, MOBILE_HINT, "OutQiwi", R.string.spinner_mobiles_message, R.string.input_mobile, mobilePhones, touchAreas, R.string.wrong_mobile, mQiwiMobileValidator, null);
        mOutQiwiMobile.setPosition(290, 200);
        mOutQiwiMobile.setEditWidth(245);
        bg.attachChild(mOutQiwiMobile);
        components.add(mOutQiwiMobile);

        final Runnable outQiwiRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                final double sum = Double.parseDouble(((InputText) mOutQiwiSum.getEdit()).getValue());
                final WaitScene waitScene = new WaitScene(mFactory);
                waitScene.show("Out QIWI request", R.drawable.wait_wait, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final EditableInputSpinner edit = (EditableInputSpinner) mOutQiwiMobile.getEdit();
                        final String mobile = edit.getValue();
                        ServerHelper.cashout(1, getShortMobile(mobile), sum, new ServerHelper.ISimpleServerListener()
                        {
                            @Override
                            public void onOk()
                            {
                                // The number is added to SessionData, and the other phone spinners
                                // reload, before the tab is refreshed.
                                refreshMobilePhones(mobile, edit);

                                refreshOutTab(mQiwiSetting, mOutQiwiSum, mOutQiwiMobile, new ServerHelper.ISimpleServerListener()
                                {
                                    @Override
                                    public void onOk()
                                    {
                                        resetEditables(bg);
                                        mOutQiwiMobile.setFieldComplete(true);
                                        waitScene.back("Out QIWI request succeeded");
                                        showAlert(R.string.title_success, getString(R.string.message_out_success), new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                showOutHistory();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable throwable)
                                    {
                                        waitScene.back("Out QIWI refresh error");
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                mOutQiwiMobile.setCheckVisible(false);
                                mOutQiwiSum.setCheckVisible(false);
                                showError(throwable);

                                waitScene.back("Out QIWI request failed");
                            }
                        });
                    }
                });
            }
        };
        mOutQiwiApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float v, float v2)
            {
                if (validateOut(components))
                {
                    showOutWarningDialog(outQiwiRunnable);
                }
            }
        };

        mTouchAreas.put(bg, touchAreas);
        return bg;
    }

    private IEntity createOutMobilePaymentsTab(IEntity parent)
    {
        // Builds the mobile withdrawal tab like the qiwi one, but sends cashout with method code 2
        // and validates numbers with the mobile setting's prefixes.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();
        final List<EditableComponent<?, ? extends AbstractInput<?>>> components = new ArrayList<EditableComponent<?, ? extends AbstractInput<?>>>();

        final Sprite bg1 = mFactory.createSprite(parent, R.drawable.cashier_out_mobile_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        mOutMobileSum = createTextEdit("", "", getOutMessage(mMobileSetting), touchAreas, R.string.error_out_sum, sBalanceSumValidator, null);
        mOutMobileSum.getEdit().setCanInput(canOutput());
        mOutMobileSum.setPosition(290, 120);
        mOutMobileSum.setEditWidth(200);
        bg1.attachChild(mOutMobileSum);
        components.add(mOutMobileSum);

        String[] sms = SessionData.getInstance().getMobiles();
        mOutMobilePhone = createEditableSpinner(KEY_MOBILE, MOBILE_HINT, "OutSms", R.string.spinner_mobiles_message, R.string.input_mobile, sms, touchAreas, R.string.wrong_mobile, mMobilePhoneValidator, null);
        mOutMobilePhone.setPosition(290, 200);
        mOutMobilePhone.setEditWidth(245);
        bg1.attachChild(mOutMobilePhone);
        components.add(mOutMobilePhone);

        final Runnable outSmsRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                final double sum = Double.parseDouble(((InputText) mOutMobileSum.getEdit()).getValue());
                final WaitScene waitScene = new WaitScene(mFactory);
                waitScene.show("Out SMS request", R.drawable.wait_wait, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final EditableInputSpinner edit = (EditableInputSpinner) mOutMobilePhone.getEdit();
                        final String mobile = edit.getValue();

                        ServerHelper.cashout(2, getShortMobile(mobile), sum, new ServerHelper.ISimpleServerListener()
                        {
                            @Override
                            public void onOk()
                            {
                                refreshMobilePhones(mobile, edit);

                                refreshOutTab(mMobileSetting, mOutMobileSum, mOutMobilePhone, new ServerHelper.ISimpleServerListener()
                                {
                                    @Override
                                    public void onOk()
                                    {
                                        resetEditables(bg1);
                                        mOutMobilePhone.setFieldComplete(true);
                                        waitScene.back("Out SMS request succeeded");
                                        showAlert(R.string.title_success, getString(R.string.message_out_success), new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                showOutHistory();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable throwable)
                                    {
                                        waitScene.back("Out SMS refresh error");
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                mOutMobilePhone.setCheckVisible(false);
                                mOutMobileSum.setCheckVisible(false);
                                showError(throwable);

                                waitScene.back("Out SMS request failed");
                            }
                        });
                    }
                });
            }
        };
        mOutMobileApproveListener = new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float v, float v2)
            {
                if (validateOut(components))
                {
                    showOutWarningDialog(outSmsRunnable);
                }
            }
        };

        mTouchAreas.put(bg1, touchAreas);
        return bg1;
    }

    private void refreshOutTab(final CashierSetting cashierSetting, final EditableComponent<String, ?> sum, final EditableComponent<String, ?> requisites, final ServerHelper.ISimpleServerListener listener)
    {
        // Clears both inputs, then reloads both histories through getHistory in refresh mode, so
        // no bonus popup is shown. The callback's onFinish, reached from showCashier once bonuses
        // load, updates the top bar and balance before notifying the listener.
        sum.reset("");
        requisites.reset("");

        IProgressCallback callback = new IProgressCallback()
        {
            @Override
            public void onStart(int start, int end)
            {

            }

            @Override
            public void onStep(int step, String message)
            {

            }

            @Override
            public void onFinish(String message)
            {
                mTopBar.onBonusChange(null);
                ServerHelper.getBalance(new ServerHelper.IBalanceListener()
                {
                    @Override
                    public void onOk(double balance)
                    {
                        SessionData.getInstance().setMoney(balance);
                        if (listener != null)
                        {
                            listener.onOk();
                        }
                    }

                    @Override
                    public void onActual(double actualBalance)
                    {
                        // The sum hint is rebuilt because the new actual balance changes the
                        // allowed range.
                        SessionData.getInstance().setMoneyActual(actualBalance);
                        ((InputText) sum.getEdit()).setMessage(getOutMessage(cashierSetting));
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        showError(throwable);
                        if (listener != null)
                        {
                            listener.onError(throwable);
                        }
                    }
                });
            }
        };
        // A history or bonus error shows an alert whose OK calls listener.onError with a null
        // throwable.
        getHistory(callback, new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onError(null);
                }
            }
        }, true);
    }

    private IEntity createHistoryTab(IEntity parent)
    {
        // Builds the history tab: deposit and withdrawal radios that redraw cached lists without a
        // server call, a 767×220 scroller at (15, 64) over the row background, and four page
        // buttons along the bottom.
        IFont font = mFactory.getSegouBold(12, Color.WHITE);
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();

        Sprite bg = mFactory.createSprite(parent, R.drawable.cashier_history_bg, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 0);

        mHistoryInOutGroup = new RadioGroup();
        ITiledTextureRegion inRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_plus);
        mHistoryInButton = createRadioButton(bg, mHistoryInOutGroup, inRegion, font, "", 100, 16, touchAreas);
        mHistoryInButton.addOnClickListener(new RadioButton.OnClickAdapter()
        {
            @Override
            public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                refreshHistory();
                updateNavigationButtons();
            }
        });

        ITiledTextureRegion outRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_minus);
        mHistoryOutButton = createRadioButton(bg, mHistoryInOutGroup, outRegion, font, "", 274, 16, touchAreas);
        mHistoryOutButton.addOnClickListener(new RadioButton.OnClickAdapter()
        {
            @Override
            public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                refreshOutHistory();
                updateNavigationButtons();
            }
        });
        // Deposits start selected, matching the list getHistory draws last.
        mHistoryInOutGroup.setCheckedRadio(mHistoryInButton);

        mHistoryBackground = mFactory.createSprite(R.drawable.cashier_history_lines);
        mHistoryScroller = new ScrollingEntity(15, 64, 767, 220, mHistoryBackground, mHistoryBackground.getWidth(), mHistoryBackground.getHeight());
        bg.attachChild(mHistoryScroller);

        mButtonHistoryFirst = mFactory.createButton(mScene, bg, new int[]{1, 3}, R.drawable.button_cashier_begin, HorizontalAlignment.Left, 12, VerticalAlignment.Bottom, 17, new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                navigateHistory(NavigationDirection.First);
            }
        });
        touchAreas.add(mButtonHistoryFirst);

        mButtonHistoryPrev = mFactory.createButton(mScene, bg, new int[]{1, 3}, R.drawable.button_cashier_previous, HorizontalAlignment.Left, 0, VerticalAlignment.Bottom, 17, new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                navigateHistory(NavigationDirection.Previous);
            }
        });
        // Previous and Next are placed just inside First and Last, overlapping them by 3 pixels.
        PositionUtil.alignOutsideHorizontal(mButtonHistoryPrev, mButtonHistoryFirst, HorizontalAlignment.Right, -3);
        touchAreas.add(mButtonHistoryPrev);

        mTextHistoryPages = mFactory.createText(18, Color.WHITE, " ");
        bg.attachChild(mTextHistoryPages);

        mButtonHistoryLast = mFactory.createButton(mScene, bg, new int[]{1, 3}, R.drawable.button_cashier_end, HorizontalAlignment.Right, 15, VerticalAlignment.Bottom, 17, new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                navigateHistory(NavigationDirection.Last);
            }
        });
        touchAreas.add(mButtonHistoryLast);

        mButtonHistoryNext = mFactory.createButton(mScene, bg, new int[]{1, 3}, R.drawable.button_cashier_next, HorizontalAlignment.Right, 0, VerticalAlignment.Bottom, 17, new ButtonSprite.OnClickListener()
        {
            @Override
            public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                navigateHistory(NavigationDirection.Next);
            }
        });
        PositionUtil.alignOutsideHorizontal(mButtonHistoryNext, mButtonHistoryLast, HorizontalAlignment.Left, -3);
        touchAreas.add(mButtonHistoryNext);

        mTouchAreas.put(bg, touchAreas);

        return bg;
    }

    private boolean validateOut(List<EditableComponent<?, ? extends AbstractInput<?>>> components)
    {
        // Collects an error line for incomplete user data and one for an unchecked agreement, then
        // validates the inputs. An input error alert includes the earlier lines; when the inputs
        // pass but a line was collected, those lines are shown and false is returned.
        final StringBuilder sb = new StringBuilder();
        if (!SessionData.getInstance().getUserData().isComplete())
        {
            sb.append(getString(R.string.error_no_user_data));
        }

        if (!mOutEULACheckbox.isChecked())
        {
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            sb.append(getString(R.string.error_no_eula));
        }

        boolean res = AbstractInput.validate(mFactory.getActivity(), components, new AbstractInput.OnValidateListener()
        {
            @Override
            public void onError(String message)
            {
                if (sb.length() > 0)
                {
                    sb.append("\n");
                }
                sb.append(message);
                showAlert(R.string.title_error, sb.toString());
            }
        });
        if (res && sb.length() > 0)
        {
            res = false;
            showAlert(R.string.title_error, sb.toString());
        }
        return res;
    }

    private void navigateHistory(NavigationDirection direction)
    {
        // All four buttons are disabled until the request ends, so repeated taps cannot send
        // overlapping page loads; the result handlers re-enable them through
        // updateNavigationButtons.
        mButtonHistoryFirst.setEnabled(false);
        mButtonHistoryPrev.setEnabled(false);
        mButtonHistoryNext.setEnabled(false);
        mButtonHistoryLast.setEnabled(false);

        int page = mIsOutHistory ? mOutHistoryCurrentPage : mHistoryCurrentPage;
        int pages = mIsOutHistory ? mOutHistoryPages : mHistoryPages;
        int pageToGo = page;

        // The target page is clamped to 1..pages: on page 2 of 5, Previous gives 1, Next 3 and
        // Last 5. Enabled buttons always lead to a different page, because updateNavigationButtons
        // disables First and Previous on page 1 and Next and Last on the last page.
        switch (direction)
        {
            case First:
                pageToGo = 1;
                break;
            case Previous:
                pageToGo = page - 1;
                if (pageToGo <= 0)
                {
                    pageToGo = 1;
                }
                break;
            case Next:
                pageToGo = page + 1;
                if (pageToGo > pages)
                {
                    pageToGo = pages;
                }
                break;
            case Last:
                pageToGo = pages;
                break;
        }

        if (pageToGo != page)
        {
            final int pageToGo1 = pageToGo;
            final WaitScene waitScene = new WaitScene(mFactory);
            waitScene.show("Navigating history", R.drawable.wait_wait, new Runnable()
            {
                @Override
                public void run()
                {
                    // The list to page is read when the wait scene runs; success stores the page
                    // through the refresh methods.
                    if (mIsOutHistory)
                    {
                        ServerHelper.getOutCashierHistory(pageToGo1, HISTORY_PER_PAGE, new ServerHelper.ICashierOutHistoryListener()
                        {
                            @Override
                            public void onOk(int pages, List<CashierOutHistoryItem> items)
                            {
                                refreshOutHistory(pageToGo1, pages, items);
                                waitScene.back("History navigated");
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                updateNavigationButtons();
                                waitScene.back("History navigation failed");
                                showAlert(R.string.title_error, throwable.getMessage());
                            }
                        });
                    }
                    else
                    {
                        ServerHelper.getCashierHistory(pageToGo1, HISTORY_PER_PAGE, "", new ServerHelper.ICashierHistoryListener()
                        {
                            @Override
                            public void onOk(int pages, List<CashierHistoryItem> items)
                            {
                                refreshHistory(pageToGo1, pages, items);
                                waitScene.back("History navigated");
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                updateNavigationButtons();
                                waitScene.back("History navigation failed");
                                showAlert(R.string.title_error, throwable.getMessage());
                            }
                        });
                    }
                }
            });
        }
    }

    private void showOutHistory()
    {
        // Opens the history tab and switches to withdrawals if deposits are shown; used after a
        // successful withdrawal.
        setActiveTab(TAB_HISTORY, true);
        if (!mIsOutHistory)
        {
            refreshOutHistory();
            updateNavigationButtons();
        }
    }

    private void updateNavigationButtons()
    {
        // Keeps the in/out radio, the page label and the buttons in line with whichever list is
        // visible.
        mHistoryInOutGroup.setCheckedRadio(mIsOutHistory ? mHistoryOutButton : mHistoryInButton);

        int page = mIsOutHistory ? mOutHistoryCurrentPage : mHistoryCurrentPage;
        int pages = mIsOutHistory ? mOutHistoryPages : mHistoryPages;

        // With a page count of 0 the label shows the no-data text instead of page numbers.
        if (pages > 0)
        {
            mTextHistoryPages.setText(MessageFormat.format("Страница {0} из {1}", page, pages));
        }
        else
        {
            mTextHistoryPages.setText("Данных нет");
        }
        // The label is centred vertically in a 56-pixel band whose bottom is 15 pixels above the
        // background's bottom edge.
        float textOffset = PositionUtil.getCenterOffset(56, mTextHistoryPages.getHeight());
        PositionUtil.alignWithParent(mTextHistoryPages, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 15 + textOffset);

        // With one page or none all four buttons are disabled.
        mButtonHistoryFirst.setEnabled(pages > 1 && page != 1);
        mButtonHistoryPrev.setEnabled(pages > 1 && page != 1);
        mButtonHistoryNext.setEnabled(pages > 1 && page != pages);
        mButtonHistoryLast.setEnabled(pages > 1 && page != pages);
    }

    private void showError(Throwable throwable)
    {
        // Validation errors are matched first by field name and then by sys name,
        // case-insensitively; anything unmatched shows the server's own message.
        if (throwable instanceof ValidationException)
        {
            ValidationException ve = (ValidationException) throwable;
            String fieldName = ve.getFieldName();
            String message;
            if ("profile".equalsIgnoreCase(fieldName))
            {
                message = getString(R.string.error_no_user_data);
            }
            else if ("sum".equalsIgnoreCase(fieldName))
            {
                message = "Дробные значения не разрешены!";
            }
            else if ("balance".equalsIgnoreCase(fieldName))
            {
                message = "У Вас недостаточно средств на счете!";
            }
            else if ("requisites".equalsIgnoreCase(fieldName))
            {
                message = "Некорректные реквизиты!";
            }
            else if ("method".equalsIgnoreCase(fieldName))
            {
                message = "Внимание! Выводить средства можно только теми же способами, которыми Вы пополняли счет!";
            }
            else if ("low_bets".equalsIgnoreCase(fieldName) || "deps".equalsIgnoreCase(fieldName))
            {
                message = "Требуется верификация. Свяжитесь со Службой поддержки для предоставления необходимых документов!";
            }
            else
            {
                String sysName = ve.getSysName();
                if ("validation__bad_domain".equalsIgnoreCase(sysName))
                {
                    message = "Домен не опознан!";
                }
                else if ("validation__no_trans_id".equalsIgnoreCase(sysName))
                {
                    message = "Не найден идентификатор транзакции!";
                }
                else if ("validation_no_method".equalsIgnoreCase(sysName))
                {
                    message = "Не найден метод оплаты!";
                }
                else if ("validation__bad_sum".equalsIgnoreCase(sysName))
                {
                    message = "Введена неверная сумма!";
                }
                else if ("validation__bad_number".equalsIgnoreCase(sysName))
                {
                    message = "Номер телефона введен некорректно!";
                }
                else if ("validation__service".equalsIgnoreCase(sysName))
                {
                    message = getString(R.string.error_connection);
                }
                else if ("validation__SERVICE_ERROR_ABONENT_ALREADY_WORKED".equalsIgnoreCase(sysName))
                {
                    message = "На данный номер уже было отправлено сообщение!";
                }
                else if ("validation__unknown_error".equalsIgnoreCase(sysName))
                {
                    message = "Произошла неизвестная системная ошибка!";
                }
                else if ("validation__custom_error".equalsIgnoreCase(sysName))
                {
                    message = "Ошибка при пополнении счета. Пожалуйста, проверьте Ваш баланс.";
                }
                else
                {
                    message = ve.getMessage();
                }
            }
            showAlert(R.string.title_error, message);
        }
        else if (throwable instanceof ParseResponseException)
        {
            ParseResponseException exception = (ParseResponseException) throwable;
            // An ambiguous-data response whose message says the request cannot be cancelled also
            // reloads withdrawal history without a wait scene, so the list shows the current
            // state. Other throwables that are neither validation nor parse errors get the generic
            // connection message.
            if ("validation__ambigous_data".equalsIgnoreCase(exception.getSysName()))
            {
                if (exception.getMessage().contains("can not be canceled"))
                {
                    showAlert(R.string.title_error, "Данная заявка уже отменена.");
                    loadOutHistory(null);
                }
                else
                {
                    showAlert(R.string.title_error, throwable.getMessage());
                }
            }
            else
            {
                showAlert(R.string.title_error, throwable.getMessage());
            }
        }
        else
        {
            showAlert(R.string.title_error, getString(R.string.error_connection));
        }
    }

    private void showAlert(int titleId, String message)
    {
        // Alert with no action on OK.
        showAlert(titleId, message, null);
    }

    private void showAlertAndHideWebView(int titleId, String message)
    {
        // Alert whose OK hides the WebView and restores landscape; used for card payment failures.
        showAlert(titleId, message, new Runnable()
        {
            @Override
            public void run()
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mWebView.setVisibility(View.GONE);
            }
        });

    }

    private void showAlert(final int titleId, final String message, final Runnable clickRunnable)
    {
        final BaseActivity activity = mFactory.getActivity();
        // The dialog is built on the UI thread, so this can be called from server callbacks or the
        // engine thread. A title id of 0 means no title, and clickRunnable runs only when OK is
        // pressed, not when the dialog is dismissed with back.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                if (titleId != 0)
                {
                    builder.setTitle(activity.getString(titleId));
                }
                builder.setPositiveButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if (clickRunnable != null)
                        {
                            clickRunnable.run();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    private void showOutWarningDialog(final Runnable clickRunnable)
    {
        // Compares the actual (withdrawable) balance with the balance from getMoney(false); when
        // the actual one is lower, the request waits for confirmation, otherwise it runs at once
        // on the calling thread.
        double sum = SessionData.getInstance().getMoney(false);
        double actualSum = SessionData.getInstance().getMoneyActual();
        LogUtil.d(CashierActivity.class, MessageFormat.format("Balance: {0}, actual: {1}", sum, actualSum));
        if (actualSum < sum)
        {
            showDialog(R.string.out_warning_title, R.string.out_warning_message, clickRunnable);
        }
        else
        {
            clickRunnable.run();
        }
    }

    private void showDialog(final int titleId, final int messageId, final Runnable clickRunnable)
    {
        final BaseActivity activity = mFactory.getActivity();
        // Two-button dialog built on the UI thread: Cancel only dismisses, OK dismisses and then
        // runs clickRunnable. Ids of 0 leave out the message or title.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (messageId != 0)
                {
                    builder.setMessage(activity.getString(messageId));
                }

                if (titleId != 0)
                {
                    builder.setTitle(activity.getString(titleId));
                }
                builder.setNegativeButton(activity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        if (clickRunnable != null)
                        {
                            clickRunnable.run();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    // Navigation

    private enum NavigationDirection
    {
        /**
         * Page buttons on the history tab, handled by navigateHistory.
         */
        First, Previous, Next, Last,
    }

    // Utils

    private String getShortMobile(String mobile)
    {
        // Turns the validator's format into digits after the prefix: "+7 (900) 123-4567" becomes
        // "+79001234567". Text in any other shape is returned unchanged.
        String shortMobile = mobile.replaceFirst(" \\((\\d{3})\\) (\\d{3})-(\\d{4})", "$1$2$3");
        return shortMobile;
    }

    // Other

    private RadioButton createOtherSumButton(final CashierMoneyField moneyField, IEntity bg, IFont sumFont, final RadioGroup group, List<ITouchArea> touchAreas)
    {
        // Builds the "other" sum button at (615, 145). Its tag starts at 0, so a deposit with
        // "other" selected is skipped until a sum is entered, and its limits come from the
        // currency of the method's "sum" field.
        final ITiledTextureRegion otherRegion = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_cashier_sms);
        final double minSum = moneyField.getCurrency().getMinSum();
        final double maxSum = moneyField.getCurrency().getMaxSum();
        final RadioButton radio = createRadioButton(bg, group, otherRegion, sumFont, mIsUSD ? getString(R.string.other_sum) : getString(R.string.other_sum_rub), 615, 145, touchAreas);
        // Allowing a click on an already checked button lets the user reopen the sum prompt and
        // change the amount.
        radio.setAllowCheckIfAlreadyChecked(true);
        radio.setTag(0);
        radio.addOnClickListener(new RadioButton.OnClickListener()
        {
            private RadioButton mActiveButton;

            @Override
            public boolean onBeforeClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                // Remembers the previously checked button before the click changes it, so
                // cancelling the prompt can restore that choice.
                mActiveButton = group.getCheckedRadio();
                return true;
            }

            @Override
            public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
            {
                String value = "";
                try
                {
                    // Prefills the prompt from the current caption with "$", "|", "*" and "+"
                    // removed. "+500" gives "500", while the initial "other sum" caption fails to
                    // parse and leaves the field empty.
                    int sum = Integer.parseInt(radio.getText().replaceAll("[\\$|\\*|\\+]", ""));
                    value = MessageFormat.format("{0}", sum);
                }
                catch (NumberFormatException ignored) {}
                String hint = MessageFormat.format(getString(mIsUSD ? R.string.input_format_sum_usd : R.string.input_format_sum_rub), StringUtil.formatMoney(minSum, true), StringUtil.formatMoney(maxSum, true));
                AndroidUtil.showTextInput(mFactory.getActivity(), "", hint, "", value, false, false, true, new AbstractInput.OnTextInputListener()
                {
                    @Override
                    public String onSetValue(String value)
                    {
                        String error = null;
                        try
                        {
                            // A whole sum within the currency limits becomes the button's tag and
                            // caption and checks the button, and null is returned as success.
                            // Anything else returns the error text.
                            int sum = Integer.parseInt(value);
                            if (sum >= minSum && sum <= maxSum)
                            {
                                radio.setTag(sum);
                                radio.setText(MessageFormat.format("+{0}", StringUtil.formatMoney(sum, true)));

                                group.setCheckedRadio(radio);
                            }
                            else
                            {
                                error = getString(R.string.error_input_sum);
                            }
                        }
                        catch (NumberFormatException ignored)
                        {
                            error = getString(R.string.error_input_sum);
                        }
                        return error;
                    }

                    @Override
                    public void onCancel()
                    {
                        group.setCheckedRadio(mActiveButton);
                    }

                });

            }
        });
        return radio;
    }



    private void reloadAfterSuccess(final WaitScene waitScene)
    {
        // Reload after a card deposit: the balance first, then the card setting by its sys name so
        // refreshCards picks up new saved cards, then the current deposit page. The wait scene is
        // closed at the end or at the first failure.
        ServerHelper.getBalance(new ServerHelper.IBalanceListener()
        {
            @Override
            public void onOk(double balance)
            {
                SessionData.getInstance().setMoney(balance);
                ServerHelper.getCashierSetting(mVisaSetting.getSysName(), new ServerHelper.ICashierSettingListener()
                {

                    @Override
                    public void onOk(CashierSetting setting)
                    {
                        mVisaSetting = setting;
                        refreshCards();
                        ServerHelper.getCashierHistory(mHistoryCurrentPage, HISTORY_PER_PAGE, null, new ServerHelper.ICashierHistoryListener()
                        {
                            @Override
                            public void onOk(int pages, List<CashierHistoryItem> items)
                            {
                                refreshHistory(mHistoryCurrentPage, pages, items);
                                waitScene.back("In visa refresh succeeded");
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                waitScene.back("In visa get cashier history failed");
                                showAlert(R.string.title_error, throwable.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        waitScene.back("In visa get cashier setting failed");
                        showAlert(R.string.title_error, throwable.getMessage());
                    }
                });
            }

            @Override
            public void onActual(double actualBalance)
            {
                SessionData.getInstance().setMoneyActual(actualBalance);
            }

            @Override
            public void onError(Throwable throwable)
            {
                waitScene.back("In visa get balance failed");
                showAlert(R.string.title_error, throwable.getMessage());
            }
        });
    }

    private void logFirstVisaPayment(List<CashierHistoryItem> items)
    {
        // Runs only until the "logFirstCCPayment" flag is set. The flag is set when exactly one
        // item on the current page has method "cc": one such item sets it, none or two leave it
        // unset.
        boolean isSend = mPreferences.getBoolean("logFirstCCPayment", false);
        if (!isSend)
        {
            int counter = 0;
            for (CashierHistoryItem item : items)
            {
                if (item.getMethodSysName().equalsIgnoreCase("cc"))
                {
                    counter++;
                }
            }
            if (counter > 0 && counter < 2)
            {
                if (mPreferences != null)
                {
                    mPreferences.edit().putBoolean("logFirstCCPayment", true).apply();
                }
            }
        }
    }

    private void refreshMobilePhones(String mobile, EditableInputSpinner skip)
    {
        // Stores the number in SessionData and reloads the other phone spinners from it.
        SessionData.getInstance().addMobile(mobile);
        reloadEditableSpinners(skip);
    }

    private void reloadEditableSpinners(EditableInputSpinner skip)
    {
        // All four phone spinners read the same SessionData list, so one number added is offered
        // on every phone tab.
        reloadEditableSpinnerWithSessionData(mInQiwiMobile, skip);
        reloadEditableSpinnerWithSessionData(mInMobilePhone, skip);
        reloadEditableSpinnerWithSessionData(mOutQiwiMobile, skip);
        reloadEditableSpinnerWithSessionData(mOutMobilePhone, skip);
    }

    private void refreshCards()
    {

        // The "new card" label is appended to the list returned by getRebillNumbers, and the
        // deposit approve listener sends a null card when that label is selected.
        List<String> cards = mVisaSetting.getRebillNumbers();
        cards.add(getString(R.string.cashier_new_card));
        String[] items = new String[cards.size()];
        cards.toArray(items);
        InputSpinner spinner = mInVisaNumber.getEdit();
        spinner.setValues(items);

    }

    private void showInactiveBilling()
    {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped while the activity is finishing, when showing a dialog can fail.
                if (!isFinishing())
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashierActivity.this);
                    builder.setTitle(R.string.alert_title_billing_unavailable);
                    builder.setMessage(R.string.alert_message_billing_unavailable);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    private void showCashier(final IProgressCallback progressCallback, final Runnable finishRunnable, final boolean isCashierRefresh)
    {
        // Last step of the load chain. Once bonuses arrive the progress callback finishes. Pay
        // extras from the starting intent take priority and preselect a sum; otherwise the bonus
        // popup logic runs, unless this is a refresh.
        ServerHelper.getBonuses(new ServerHelper.IGetBonusesListener()
        {
            @Override
            public void onOk(List<BonusData> bonuses)
            {
                final BonusDataHelper bonusDataHelper = new BonusDataHelper(bonuses);
                if (progressCallback != null)
                {
                    progressCallback.onFinish("Loading finished.");
                }
                String payType = getIntent().getStringExtra(EXTRA_PAY_TYPE);
                int paySum = getIntent().getIntExtra(EXTRA_PAY_SUM, 0);
                if (payType != null && paySum > 0)
                {
                    setInValue(payType, paySum);
                }
                else if (!isCashierRefresh)
                {
                    showBonusPopup(bonusDataHelper);
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                showAlert(R.string.title_error, throwable.getMessage(), finishRunnable);
            }
        });
    }

    private void showBonusPopup(final BonusDataHelper bonusDataHelper)
    {
        // A notification tag has the form "activity:bonus"; it is cleared once read, so a
        // notification opens its popup only once. Only tags for "cashier" act, for example
        // "cashier:added" opens the "added" popup, while a missing tag falls back to
        // backtwistPopup.
        String tag = mNotificationCenter.getTag();
        LogUtil.d(this, MessageFormat.format("Notification tag {0}", tag));
        if (tag != null)
        {
            mNotificationCenter.clearTag();
            String split[] = tag.split(":");
            if (split.length > 1)
            {
                String aname = split[0];
                String bonusSysName = split[1];
                LogUtil.d(this, MessageFormat.format("Notification tag activity name [{0}] bonus sys name [{1}]", aname, bonusSysName));
                if (aname.equals("cashier"))
                {
                    showBonusPopup(bonusSysName, bonusDataHelper);
                }
            }
        }
        else
        {
            LogUtil.d(this, "Notification tag is null - backtwist popup");
            backtwistPopup(bonusDataHelper);
        }
    }

    private void backtwistPopup(final BonusDataHelper bonusDataHelper)
    {
        // Shows at most one popup. The welcome bonus comes first if it exists, is not obtained and
        // was not yet shown. Otherwise the first available bonus that has not been shown, whose
        // interval has passed and whose popup actually appears is shown, marked as shown and
        // timed.
        BonusPopupData bonusPopup = SessionData.getInstance().getBonusPopupData();
        BonusData welcomeBonus = bonusDataHelper.findByName(WELCOME_BONUS_SYS_NAME);
        List<BonusData> activeBonuses = bonusDataHelper.getAvailable();
        Set<String> showedBonuses = bonusPopup.getShowedBonuses();
        LogUtil.d(this, MessageFormat.format("BONUS POPUP: showed bonuses {0}", showedBonuses));
        LogUtil.d(this, MessageFormat.format("BONUS POPUP: available bonuses {0}", activeBonuses));
        if (welcomeBonus == null || welcomeBonus.isObtained() || showedBonuses.contains(WELCOME_BONUS_SYS_NAME))
        {
            for (BonusData bonusData : activeBonuses)
            {
                String bonusSysName = bonusData.getSysName();
                if (!WELCOME_BONUS_SYS_NAME.equals(bonusSysName) && !showedBonuses.contains(bonusSysName) && checkInterval(bonusSysName))
                {
                    LogUtil.d(this, MessageFormat.format("BONUS POPUP: {0} did not show yet", bonusSysName));
                    if (showBonusPopup(bonusSysName, bonusDataHelper))
                    {
                        showedBonuses.add(bonusSysName);
                        setTimeForCheck(bonusSysName);
                        break;
                    }
                }
            }
        }
        else
        {
            showedBonuses.add(WELCOME_BONUS_SYS_NAME);
            showWelcomeBonusPopup(welcomeBonus.getLeftSeconds());
        }
    }

    private void findButtonWithValue(List<RadioButton> radioButtons, RadioGroup group, RadioButton other, int sum)
    {
        // Checks the preset button whose tag equals the sum. Otherwise the sum goes onto the
        // "other" button: for 500 with no matching preset it gets tag 500 and the caption "+" plus
        // 500 formatted.
        boolean found = false;
        for (RadioButton button : radioButtons)
        {
            if (sum == (Integer) button.getTag())
            {
                group.setCheckedRadio(button);
                found = true;
                break;
            }
        }
        if (!found)
        {
            group.setCheckedRadio(other);
            other.setTag(sum);
            other.setText(MessageFormat.format("+{0}", StringUtil.formatMoney(sum, true)));
        }
    }

    private boolean checkInterval(String sysName)
    {
        // A bonus without info is never due, so it returns false and its popup is not shown.
        boolean result = false;
        LogUtil.d(this, MessageFormat.format("BONUS POPUP: Check interval for bonus sysName {0}", sysName));
        BonusInfo bonusInfo = BonusDataHelper.getBonusInfo(this, sysName);
        LogUtil.d(this, MessageFormat.format("BONUS POPUP: Check interval for bonus sysName {0}, bonus info {1}", sysName, bonusInfo));
        if (bonusInfo != null)
        {
            long interval = bonusInfo.getInterval();
            result = checkInterval(sysName, interval);
        }
        return result;
    }

    private boolean checkInterval(String sysName, long intervalSec)
    {
        boolean result;
        // An interval of 0 or less is always due. Otherwise the seconds since the stored time are
        // compared: with an interval of 86400 and a popup shown 3600 seconds ago the result is
        // false. When no time is stored the last time is 0, so the check passes; Math.abs keeps
        // the delta positive if the clock has gone back.
        if (intervalSec > 0)
        {
            long lastTime = getPreferences().getLong(LAST_SHOW_PREFIX + sysName, 0);
            long currentTime = System.currentTimeMillis();
            long deltaSec = Math.abs(currentTime - lastTime) / 1000;
            if (deltaSec >= intervalSec)
            {
                result = true;
            }
            else
            {
                result = false;
            }
            LogUtil.d(this, MessageFormat.format("BONUS POPUP: Check [{0}] last time {1,date,yyyy-MM-dd'T'HH:mm:ss}, delta {2} sec, interval {3} sec, result {4}", sysName, new Date(lastTime), deltaSec,
                    intervalSec, result));
        }
        else
        {
            result = true;
        }
        return result;
    }

    private void setTimeForCheck(String sysName)
    {
        // commit() writes synchronously, so the time is stored before the next interval check.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(LAST_SHOW_PREFIX + sysName, System.currentTimeMillis());
        editor.commit();
    }

    private boolean showBonusPopup(String aname, BonusDataHelper bonusDataHelper)
    {
        // Returns whether a popup was shown. The welcome bonus needs its data from the helper;
        // other bonuses need local bonus info.
        boolean result = true;
        if (WELCOME_BONUS_SYS_NAME.equals(aname))
        {
            BonusData welcomeBonus = bonusDataHelper.findByName(WELCOME_BONUS_SYS_NAME);
            if (welcomeBonus != null)
            {
                showWelcomeBonusPopup(welcomeBonus.getLeftSeconds());
            }
            else
            {
                result = false;
            }
        }
        else
        {
            final BonusInfo bonusInfo = BonusDataHelper.getBonusInfo(this, aname);
            LogUtil.d(this, MessageFormat.format("BONUS POPUP: Show bonus popup for {0} bonus info {1}", aname, bonusInfo));
            if (bonusInfo != null)
            {
                int sum = 0;
                // The "added" bonus gets its sum from the server's minimum deposit, rounded up:
                // "149.5" gives 150. Without that data it falls back to 30.
                if (aname.equalsIgnoreCase(ADDED_BONUS_SYS_NAME))
                {
                    final BonusData data = bonusDataHelper.findByName(ADDED_BONUS_SYS_NAME);
                    if (data != null)
                    {
                        Double minDepSum = Double.valueOf(data.getMinDepSum());
                        sum = (int) Math.ceil(minDepSum);
                        bonusInfo.setSum(sum);
                    }
                    else
                    {
                        sum = 30;
                        bonusInfo.setSum(sum);
                    }
                }
                result = showBonusPopup(bonusInfo);
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    private boolean showBonusPopup(final BonusInfo bonusInfo)
    {
        // A random image is picked from the bonus images, or an empty string when there are none.
        // A null popup from the factory counts as not shown. The popup's OK switches to the
        // deposit tab for the bonus pay type with the sum tied to the chosen image.
        String imageUrl = "";
        String[] imageUrls = bonusInfo.getImageUrls();
        if (imageUrls != null && imageUrls.length > 0)
        {
            int length = imageUrls.length;
            Random random = new Random();
            int index = random.nextInt(length);
            imageUrl = imageUrls[index];
        }
        final AbstractChildScene bonusPopup = RealPopupsFactory.createBonusPopup(getComponentFactory(), imageUrl, bonusInfo);
        final int sum = getBonusSum(bonusInfo, imageUrl);
        boolean result;
        if (bonusPopup != null)
        {
            bonusPopup.setOkRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    setInValue(bonusInfo.getPayType(), sum);
                    bonusPopup.back();
                }
            });
            bonusPopup.showPopup();
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    private int getBonusSum(BonusInfo info, String selected)
    {
        // The first sums entry whose key occurs in the chosen image URL replaces the bonus's base
        // sum; with no sums or no match the base sum stays.
        int selectedSum = info.getSum();
        Map<String, Integer> sums = info.getSums();
        if (sums != null && !sums.isEmpty())
        {
            for (Map.Entry<String, Integer> entry : sums.entrySet())
            {
                if (selected.contains(entry.getKey()))
                {
                    selectedSum = entry.getValue();
                    break;
                }
            }
        }
        return selectedSum;
    }

    private void setInValue(String payType, int sum)
    {
        // Pay types "cc", "qiwi" and "mobile" open their deposit tab and select the sum; any other
        // type does nothing.
        if ("cc".equals(payType))
        {
            setActiveTab(TAB_IN_VISA, true);
            findButtonWithValue(mRadioVisas, mVisaGroup, mRadioVisaOther, sum);
        }
        else if ("qiwi".equals(payType))
        {
            setActiveTab(TAB_IN_QIWI, true);
            findButtonWithValue(mRadioQiwis, mQiwiGroup, mRadioQiwiOther, sum);
        }
        else if ("mobile".equals(payType))
        {
            setActiveTab(TAB_IN_MOBILE, true);
            findButtonWithValue(mRadioMobiles, mMobileGroup, mRadioMobileOther, sum);
        }
    }

    private void showWelcomeBonusPopup(long leftSeconds)
    {
        // The welcome popup's OK opens the card deposit tab with 5 in USD mode or 500 otherwise.
        String imageUrl = getImageUrlForBonus(WELCOME_BONUS_SYS_NAME);
        final SimplePopupScene welcomeBonusPopup = RealPopupsFactory.createWelcomeBonusPopup(getComponentFactory(), leftSeconds, imageUrl);
        if (welcomeBonusPopup != null)
        {
            welcomeBonusPopup.setOkRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    setInValue("cc", mIsUSD ? 5 : 500);
                    welcomeBonusPopup.back();
                }
            });
            welcomeBonusPopup.showPopup();
        }
    }

    private String getImageUrlForBonus(String sysName)
    {
        // Returns a random image of the bonus, or null when there is no bonus info or no images.
        BonusInfo bonusInfo = BonusDataHelper.getBonusInfo(this, sysName);
        String imageUrl = null;
        if (bonusInfo != null)
        {
            String[] bonusImages = bonusInfo.getImageUrls();
            if (bonusImages != null && bonusImages.length > 0)
            {
                int length = bonusImages.length;
                Random random = new Random();
                int index = random.nextInt(length);
                imageUrl = bonusImages[index];
            }
        }
        return imageUrl;
    }

    private void updateBonuses(final double sum)
    {
        // Reschedules notifications for the bonuses not yet obtained and cancels the welcome bonus
        // notification. The sum is only logged, and errors are only logged.
        LogUtil.d(this, MessageFormat.format("UPDATE BONUSES: sum={0}", sum));
        ServerHelper.getBonuses(new ServerHelper.IGetBonusesListener()
        {
            @Override
            public void onOk(List<BonusData> bonuses)
            {
                List<BonusData> bonusesAvailable = new ArrayList<BonusData>();
                for (BonusData data : bonuses)
                {
                    if (!data.isObtained())
                    {
                        bonusesAvailable.add(data);
                    }
                }
                mNotificationCenter.scheduleRealBonus(bonusesAvailable);
                LogUtil.d(CashierActivity.this, MessageFormat.format("UPDATE BONUSES: Remove welcome bonus, sum = {0}", sum));
                mNotificationCenter.cancelWelcomeBonus();
            }

            @Override
            public void onError(Throwable throwable)
            {
                LogUtil.d(CashierActivity.this, MessageFormat.format("UPDATE BONUSES: Error while retrieve available bonuses {0} {1}", throwable, throwable.getMessage()));
            }
        });
    }

    private void disableFirstDialog()
    {
        // Sets "userMadeDeposit" in preferences; each deposit flow calls it before its request.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("userMadeDeposit", true);
        editor.apply();
    }

    /**
     * Popup shown after a qiwi deposit request succeeds. It shows the sum and phone, three buttons
     * for the wallet app, the site and the terminal map, and a close button.
     */
    private static class QiwiPopupScene extends AbstractChildScene
    {

        /**
         * Package name of the wallet app, used both to launch it and to open its store page.
         */
        private static final String QIWI_WALLET_APP = "ru.mw";
        private static final String QIWI_MOBILE = "https://m.qiwi.ru/";
        private static final String QIWI_TERMINALS = "https://w.qiwi.com/replenish/map.action";

        private final double mSum;
        private final String mMobile;


        public QiwiPopupScene(ComponentFactory factory, double sum, String mobile)
        {
            super(factory);
            mSum = sum;
            mMobile = mobile;
        }

        @Override
        protected void fillLayout()
        {
            final Context context = mFactory.getActivity();

            IFont font = mFactory.createFont(26, Color.RED, 1);

            // Sum and phone are drawn in bold red at fixed spots over the popup background.
            Text sum = mFactory.createText(font, StringUtil.formatMoney(mSum, true));
            mBackground.attachChild(sum);
            sum.setPosition(550, 52);

            Text mobile = mFactory.createText(font, mMobile);
            mBackground.attachChild(mobile);
            mobile.setPosition(380, 82);

            final int[] states = new int[]{1, 2};
            mFactory.createButton(this, mBackground, states, R.drawable.button_cashier_qiwi_wallet, HorizontalAlignment.Left, 175, VerticalAlignment.Bottom, 70, new ButtonSprite.OnClickListener()
            {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    // Launches the wallet app when it is installed and launches. Otherwise its
                    // store page is opened through a market: URI, falling back to the web store
                    // page when no activity handles that scheme.
                    boolean showMarket = true;
                    if (AndroidUtil.isAppInstalled(context, QIWI_WALLET_APP))
                    {
                        if (AndroidUtil.launchApp(context, QIWI_WALLET_APP))
                        {
                            showMarket = false;
                        }
                    }

                    if (showMarket)
                    {
                        try
                        {
                            AndroidUtil.openUrl(context, "market://details?id=" + QIWI_WALLET_APP);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            AndroidUtil.openUrl(context, "http://play.google.com/store/apps/details?id=" + QIWI_WALLET_APP);
                        }
                    }
                }
            });

            mFactory.createButton(this, mBackground, states, R.drawable.button_cashier_qiwi_site, HorizontalAlignment.Center, 10, VerticalAlignment.Bottom, 70, new ButtonSprite.OnClickListener()
            {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    AndroidUtil.openUrl(context, QIWI_MOBILE);
                }
            });

            mFactory.createButton(this, mBackground, states, R.drawable.button_cashier_qiwi_pos, HorizontalAlignment.Right, 155, VerticalAlignment.Bottom, 70, new ButtonSprite.OnClickListener()
            {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX, float touchAreaLocalY)
                {
                    AndroidUtil.openUrl(context, QIWI_TERMINALS);
                }
            });

            // Adds the close button at offsets 30 and 10.
            addCloseButton(30, 10);
        }

        @Override
        protected int getBgId()
        {
            return R.drawable.cashier_qiwi_popup_bg;
        }
    }
}
