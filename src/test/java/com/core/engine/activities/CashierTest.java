/*
 * Drives the cashier through the taps a player makes and checks deposits, withdrawals, the history
 * pages and the back button against the server the tests run with. Entry points are the lobby's
 * top bar, the first-deposit offer, a slot's bankrupt popup and bonus offers. Helpers find
 * on-screen entities by the drawable they were loaded from or by their text, read private fields
 * by name through field, and use waitUntil until the scene and the server calls settle. Text input
 * always goes through the shown AlertDialog: enter fills its EditText and presses OK, and ok
 * presses the positive button of a plain message. Requests a test sends straight through
 * ServerHelper are counted by Counter, so the test can wait for their answers before it opens the
 * cashier.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.core.AppTest;
import com.core.R;
import com.core.engine.controls.buttons.RadioGroup;
import com.core.engine.controls.input.EditableComponent;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.entity.v2.CashierOutHistoryItem;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.SessionData;
import com.core.games.shared.enums.GameState;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.atlas.bitmap.source.ResourceBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The cashier as the player reaches it (top bar, first-deposit offer, bankrupt popup, bonus offers). The
 * billing stand-in answers every payment unpaid: the card's payment page leads the web view to
 * slotapp://bill_visa_fail. Robolectric's WebView loads no page, so the test fetches it from the stand-in
 * and hands its redirect to the app's WebViewClient, as the page would.
 */
public class CashierTest extends AppTest {

    /**
     * The form the cashier shows for the number typed in the wallet deposit test. The server keeps
     * that number as 79123456789.
     */
    private static final String PHONE = "+7 (912) 345-6789";

    @Test
    public void cardDepositFromTheTopBarShowsThePaymentPageAndItsFailure() throws Exception {
        CashierActivity cashier = cashierFromTheTopBar();
        String page = payByCard(cashier);
        // Passing the page as the assertion message prints the whole page when the check fails.
        assertTrue(page, page.contains("Оплата 500 RUB"));
        // The cashier is in portrait while the payment page shows. After the failure below it must
        // be back in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, cashier.getRequestedOrientation());

        WebView web = cashier.findViewById(R.id.webView);
        // Takes the redirect target from a url= attribute that ends at a quote, because the web
        // view never follows it itself.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, redirect.find());
        // True means the app's client consumed the redirect instead of letting the web view load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.group(1)));
        // The failure comes as an alert, and the web view is hidden again.
        assertEquals("При обработке платежа произошла ошибка", message(dialog()));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, cashier.getRequestedOrientation());
    }

    @Test
    public void qiwiDepositFromTheFirstDepositOfferAsksForThePhoneAndShowsHowToPay() {
        // The offer's button only asks for the cashier; openCashier launches it from the recorded
        // intent.
        tapDrawable(lobbyWithFirstDepositOffer(), R.drawable.btn_qiwi);
        CashierActivity cashier = openCashier();
        // The cashier stores the tab it opened under lastCashierTab. The -1 default makes a
        // missing entry fail.
        assertEquals(CashierActivity.TAB_IN_QIWI, cashier.getPreferences().getInt("lastCashierTab", -1));

        // Approving without a saved phone opens the text input dialog that enter fills.
        press(cashier, R.drawable.button_approve);
        enter("912 345 67 89");
        // Both the popup and an idle cashier are required, so the texts checked next are already
        // in place.
        waitUntil("the QIWI popup", () -> !sprites(cashier, R.drawable.cashier_qiwi_popup_bg).isEmpty() && !isWaiting(cashier), 20);
        assertTrue(texts(cashier).toString(), showsText(cashier, PHONE) && showsText(cashier, "500"));
        // Typed without a leading digit here and with a leading 8 in the mobile test, the number
        // is saved the same way in both.
        assertEquals(List.of("79123456789"), savedMobiles());
        tapDrawable(cashier, R.drawable.button_cashier_qiwi_wallet); // no wallet app here: its store page
        assertEquals("market://details?id=ru.mw", shadowOf(cashier).getNextStartedActivity().getDataString());
    }

    @Test
    public void mobileDepositFromTheFirstDepositOfferAsksForThePhoneAndPointsToTheMessages() {
        tapDrawable(lobbyWithFirstDepositOffer(), R.drawable.btn_mobile);
        CashierActivity cashier = openCashier();
        assertEquals(CashierActivity.TAB_IN_MOBILE, cashier.getPreferences().getInt("lastCashierTab", -1));

        press(cashier, R.drawable.button_approve);
        enter("8 912 345 67 89");
        // A mobile deposit is answered with an alert, not a popup.
        waitUntil("the answer", () -> dialog() != null, 20);
        assertEquals(cashier.getString(R.string.message_mobile_commerce_ok), message(dialog()));
        assertEquals(List.of("79123456789"), savedMobiles());
        ok();
        // Confirming the alert starts the device's messaging app, recognised by its MIME type.
        assertEquals("vnd.android-dir/mms-sms", shadowOf(cashier).getNextStartedActivity().getType());
    }

    @Test
    public void customSumFromTheBankruptPopupRefusesOneOutOfRangeAndPaysTheOther() throws Exception {
        StartActivity lobby = startLobby();
        // With a balance of 1, the spin below ends in the bankrupt popup the test waits for.
        server().setBalance(SessionData.getInstance().getCurrentUserLogin(), 1);
        // Taken before launch and compared by identity, so the wait knows the slot has had its own
        // answer from the server.
        Object before = server().lastGameAnswer();
        SlotActivity slot = launch(SlotActivity.class, new Intent(lobby, SlotActivity.class).putExtra("id", "dolphins"));
        // The loaded flag and the Normal state make sure the spin button accepts the tap.
        waitUntil("the slot", () -> loaded(slot) && (Boolean) field(slot, "mSlotLoaded")
                && server().lastGameAnswer() != before && field(slot, "mState") == GameState.Normal, 60);
        // Seeds the server before the spin so its outcome repeats from run to run.
        server().seed(2);
        tapDrawable(slot, R.drawable.button_spin);
        waitUntil("the bankrupt popup", () -> !sprites(slot, R.drawable.popup_bankrupt_bg).isEmpty(), 20);
        tapDrawable(slot, R.drawable.button_cashier);
        CashierActivity cashier = openCashier();

        // This tab is found by its label text rather than by a drawable.
        tap(cashier, tabText(cashier, cashier.getString(R.string.other_sum_rub)));
        enter("50");
        // 50 is refused in place: the input dialog stays open and its EditText carries the sum
        // error.
        assertEquals(cashier.getString(R.string.error_input_sum), String.valueOf(((EditText) shadowOf(dialog()).getView()).getError()));
        enter("700");
        // 700 is accepted, so no dialog remains and the card page then names that sum.
        assertNull(dialog());
        assertTrue(payByCard(cashier).contains("Оплата 700 RUB"));
    }

    @Test
    public void bonusOffersPreselectTheirDepositTheWelcomeOneFirst() {
        // The shown bonuses live in the SessionData singleton across tests; clearing them lets
        // both offers show again.
        SessionData.getInstance().getBonusPopupData().getShowedBonuses().clear(); // as in a new run of the app
        StartActivity lobby = startLobby();
        // Waits until the bonus texts are stored in the BonusInfo preferences, so the cashier has
        // offers to show.
        waitUntil("the bonus texts", () -> lobby.getSharedPreferences("BonusInfo", 0).contains("qiwi"), 10);
        tapDrawable(lobby, R.drawable.top_cashier);
        CashierActivity cashier = openCashierWithItsOffer();
        // The first two Text entities of the top scene are the hour digits, so texts 2 and 3 give
        // 23.
        List<IEntity> countdown = find(top(cashier), e -> e instanceof Text); // hh:mm:ss, a digit each
        int hours = Integer.parseInt(((Text) countdown.get(0)).getText() + "" + ((Text) countdown.get(1)).getText());
        // Either reading passes, so the check does not depend on how many seconds have passed
        // since the offer started.
        assertTrue(String.valueOf(hours), hours == 23 || hours == 24);
        tapDrawable(cashier, R.drawable.button_get_bonus);
        assertEquals(CashierActivity.TAB_IN_VISA, cashier.getPreferences().getInt("lastCashierTab", -1));
        // The checked radio's tag is its deposit sum, and the welcome offer preselects 500 on the
        // card tab.
        assertEquals(500, ((RadioGroup) field(cashier, "mVisaGroup")).getCheckedRadio().getTag());
        // Finishing this cashier lets the next top-bar tap start a fresh one, which shows the next
        // offer.
        cashier.finish();

        tapDrawable(lobby, R.drawable.top_cashier);
        CashierActivity again = openCashierWithItsOffer();
        tapDrawable(again, R.drawable.button_get_bonus);
        assertEquals(CashierActivity.TAB_IN_QIWI, again.getPreferences().getInt("lastCashierTab", -1));
        assertEquals(500, ((RadioGroup) field(again, "mQiwiGroup")).getCheckedRadio().getTag());
    }

    @Test
    public void withdrawalIsRefusedWithoutProfileAndTermsAndBelowTheMinimum() {
        CashierActivity cashier = cashierFromTheTopBar();
        // With no profile and no accepted terms, approve is refused with both reasons in one
        // message.
        press(cashier, R.drawable.button_cashier_out);
        press(cashier, R.drawable.button_approve);
        String refusal = message(dialog());
        assertTrue(refusal, refusal.contains(cashier.getString(R.string.error_no_user_data)));
        assertTrue(refusal, refusal.contains(cashier.getString(R.string.error_no_eula)));
        dialog().dismiss();

        // Tapping the sum field's edit opens the text input dialog.
        tap(cashier, ((EditableComponent<?, ?>) field(cashier, "mOutVisaSum")).getEdit());
        enter("50");
        // Below the minimum, the app answers with a toast, clears the field and holds no money, so
        // the actual balance stays at 1000.
        assertEquals(cashier.getString(R.string.error_out_sum), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditableComponent<?, ?>) field(cashier, "mOutVisaSum")).getEdit().getValue());
        assertEquals(1000, SessionData.getInstance().getMoneyActual(), 1e-5);
    }

    @Test
    public void withdrawToCardAfterAcceptingTheTermsInTheCashier() {
        StartActivity lobby = startLobby();
        // Completed before the cashier opens, so the out section finds a saved profile.
        completeProfile();
        CashierActivity cashier = cashierFromTheTopBar(lobby);
        press(cashier, R.drawable.button_cashier_out);
        // The out tab's checkbox opens the terms in a child scene. Ticking and accepting there
        // closes it, which the child-scene check confirms.
        press(cashier, R.drawable.cashier_checkbox);
        tapDrawable(cashier, R.drawable.settings_checkbox);
        tapDrawable(cashier, R.drawable.settings_accept);
        assertFalse(cashier.getEngine().getScene().hasChildScene());

        withdraw(cashier, "mOutVisaSum", "mOutVisaNumber", "4111 1111 1111 1111");
        // The history lists the card number without its spaces.
        assertTrue(tabTexts(cashier).toString(), tabTexts(cashier).contains("4111111111111111"));
    }

    @Test
    public void withdrawToQiwi() {
        CashierActivity cashier = readyToWithdraw();
        // The radio picks the out method; each method has its own sum and requisites fields.
        tap(cashier, (IEntity) field(cashier, "mRadioOutQiwi"));
        withdraw(cashier, "mOutQiwiSum", "mOutQiwiMobile", "9123456789");
        // The ten digits typed come back in the history with a +7 prefix.
        assertTrue(tabTexts(cashier).toString(), tabTexts(cashier).contains("+79123456789"));
    }

    @Test
    public void withdrawToMobile() {
        CashierActivity cashier = readyToWithdraw();
        tap(cashier, (IEntity) field(cashier, "mRadioOutMobile"));
        withdraw(cashier, "mOutMobileSum", "mOutMobilePhone", "9123456789");
        assertTrue(tabTexts(cashier).toString(), tabTexts(cashier).contains("+79123456789"));
    }

    @Test
    public void historyOpensOnPendingWithdrawalsAndPagesThroughDeposits() {
        StartActivity lobby = startLobby();
        Counter requests = new Counter();
        // Eleven unpaid mobile deposits of 100 to 110 and one withdrawal, enough for the deposit
        // history to need a second page.
        for (int i = 0; i < 11; i++) {
            ServerHelper.payMobile("/cashier/pay/mk.json", "+79123456789", 100 + i, false, requests);
        }
        ServerHelper.cashout(1, "+79123456789", 100, requests);
        // Twelve answers: the eleven deposits and the withdrawal.
        waitUntil("the payments", () -> requests.answers.get() == 12, 20);
        CashierActivity cashier = cashierFromTheTopBar(lobby);

        press(cashier, R.drawable.button_cashier_history);
        // The history opens on the pending withdrawal alone, which fits on one page and carries a
        // decline button.
        assertEquals("Страница 1 из 1", tabText(cashier, "Страница").getText().toString());
        assertFalse(tabs(cashier, R.drawable.button_decline).isEmpty());

        // Adding the deposits gives two pages. The counts below show 10 deposits on the first page
        // and 1 on the second.
        press(cashier, R.drawable.button_cashier_plus);
        assertEquals("Страница 1 из 2", tabText(cashier, "Страница").getText().toString());
        press(cashier, R.drawable.button_cashier_next);
        // Paging asks the server, so the wait needs both the new label and an idle cashier.
        waitUntil("page 2", () -> "Страница 2 из 2".equals(tabText(cashier, "Страница").getText().toString()) && !isWaiting(cashier), 20);
        assertEquals(1, deposits(cashier));
        press(cashier, R.drawable.button_cashier_begin);
        waitUntil("page 1", () -> "Страница 1 из 2".equals(tabText(cashier, "Страница").getText().toString()) && !isWaiting(cashier), 20);
        assertEquals(10, deposits(cashier));
    }

    @Test
    public void cancelAPendingWithdrawalAndOneCancelledElsewhere() {
        StartActivity lobby = startLobby();
        Counter requests = new Counter();
        // Each withdrawal waits for its answer before the next is sent, so the two are created in
        // a fixed order.
        ServerHelper.cashout(1, "+79123456789", 300, requests);
        waitUntil("the first withdrawal", () -> requests.answers.get() == 1, 20);
        ServerHelper.cashout(2, "+79123456789", 200, requests);
        waitUntil("the second withdrawal", () -> requests.answers.get() == 2, 20);
        CashierActivity cashier = cashierFromTheTopBar(lobby);
        press(cashier, R.drawable.button_cashier_history);
        assertEquals(2, tabs(cashier, R.drawable.button_decline).size());

        // The first listed item is cancelled through ServerHelper, behind the cashier's back, as
        // from another device.
        List<CashierOutHistoryItem> items = field(cashier, "mOutHistoryItems");
        ServerHelper.deleteOutCashier(items.get(0).getId(), requests);
        waitUntil("the cancel from another device", () -> requests.answers.get() == 3, 20);
        // The first decline button belongs to the item already cancelled, so the server refuses
        // and the list then reloads with one pending item.
        press(cashier, R.drawable.button_decline);
        waitUntil("the refusal", () -> dialog() != null && !isWaiting(cashier), 20);
        assertEquals("Данная заявка уже отменена.", message(dialog()));
        ok();
        waitUntil("the reload", () -> tabs(cashier, R.drawable.button_decline).size() == 1, 20);

        press(cashier, R.drawable.button_decline);
        waitUntil("the cancel", () -> tabs(cashier, R.drawable.button_decline).isEmpty() && !isWaiting(cashier), 20);
        // Both withdrawals end cancelled, and the balance is back at 1000 with both sums returned.
        assertEquals(List.of("Отменена", "Отменена"), statuses(cashier));
        assertEquals(1000, SessionData.getInstance().getMoney(), 1e-5);
    }

    @Test
    public void backLeavesThePaymentPageThenTheCashier() throws Exception {
        CashierActivity cashier = cashierFromTheTopBar();
        payByCard(cashier);
        // The first back only hides the payment page; the second one finishes the cashier.
        cashier.onBackPressed();
        assertEquals(View.GONE, cashier.findViewById(R.id.webView).getVisibility());
        assertFalse(cashier.isFinishing());
        cashier.onBackPressed();
        assertTrue(cashier.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static CashierActivity cashierFromTheTopBar() {
        return cashierFromTheTopBar(startLobby());
    }

    private static CashierActivity cashierFromTheTopBar(StartActivity lobby) {
        tapDrawable(lobby, R.drawable.top_cashier);
        return openCashier();
    }

    /** Launches the cashier the app has just asked for, waits until its tabs show and closes a bonus offer. */
    private static CashierActivity openCashier() {
        CashierActivity cashier = openCashierWithItsOffer();
        // A bonus offer covers the tabs; closing it leaves them in front for the tests that have
        // no use for the offer.
        if (!sprites(cashier, R.drawable.button_get_bonus).isEmpty()) {
            tapDrawable(cashier, R.drawable.common_close);
        }
        return cashier;
    }

    /** Bonus offers show once per run of the app (SessionData): a test with no offer closes the one shown. */
    private static CashierActivity openCashierWithItsOffer() {
        // Robolectric only records the started intent, so the test takes it and launches the
        // activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), intent.getComponent().getClassName());
        CashierActivity cashier = launch(CashierActivity.class, intent);
        // The cashier counts as ready when the engine shows the cashier's own scene and no request
        // is pending.
        waitUntil("the cashier", () -> cashier.getEngine().getScene() == field(cashier, "mScene") && !isWaiting(cashier), 60);
        run(0.3);
        return cashier;
    }

    /** A later start of the lobby (not the first of this version) offers the first deposit. */
    private static StartActivity lobbyWithFirstDepositOffer() {
        // The first start is finished at once, so the second counts as a later one.
        startLobby().finish();
        StartActivity lobby = startLobby();
        waitUntil("the first-deposit offer", () -> !sprites(lobby, R.drawable.btn_qiwi).isEmpty(), 10);
        return lobby;
    }

    /** Approves the card deposit on screen; returns the payment page once the web view shows it. */
    private static String payByCard(CashierActivity cashier) throws Exception {
        WebView web = cashier.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // Reports page loads as successful, since the shadow web view loads nothing by itself.
        shadow.performSuccessfulPageLoadClientCallbacks();
        press(cashier, R.drawable.button_approve);
        waitUntil("the payment page", () -> web.getVisibility() == View.VISIBLE && !isWaiting(cashier), 20);
        // The page is fetched from the URL the app last loaded into the web view.
        try (InputStream in = new URL(shadow.getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The phone numbers the game server keeps for the account. */
    private static List<String> savedMobiles() {
        // Reads the server's private users map by the current login, then that user's mobiles
        // list.
        Map<String, ?> users = field(server(), "users");
        return field(users.get(SessionData.getInstance().getCurrentUserLogin()), "mobiles");
    }

    /** The profile saved as the settings popup saves it (that popup has its own tests). */
    private static void completeProfile() {
        BaseUserData data = SessionData.getInstance().getUserData();
        data.setLastName("Иванов");
        data.setFirstName("Иван");
        data.setBirthdayDate(new Date(0));
        data.setCountry("Россия");
        data.setCity("Москва");
        data.setAddress("Тверская, 1");
        data.setMobile(PHONE);
        Counter saved = new Counter();
        // Saved through the server first. The profile is marked complete only after the answer, so
        // the cashier sees a profile the server also has.
        ServerHelper.saveUserData(saved);
        waitUntil("the profile saved", () -> saved.answers.get() == 1, 20);
        data.setComplete(true);
    }

    /** The cashier's out section, with the profile complete and the terms accepted before. */
    private static CashierActivity readyToWithdraw() {
        StartActivity lobby = startLobby();
        completeProfile();
        // Marks the terms as accepted beforehand, so the out tab skips the checkbox and terms
        // popup.
        lobby.getPreferences().edit().putBoolean("agreeRead", true).apply();
        CashierActivity cashier = cashierFromTheTopBar(lobby);
        press(cashier, R.drawable.button_cashier_out);
        return cashier;
    }

    /** Enters 100 and the requisites on the shown out tab and approves: the request goes to the history. */
    private static void withdraw(CashierActivity cashier, String sumField, String requisitesField, String requisites) {
        tap(cashier, ((EditableComponent<?, ?>) field(cashier, sumField)).getEdit());
        enter("100");
        tap(cashier, ((EditableComponent<?, ?>) field(cashier, requisitesField)).getEdit());
        enter(requisites);
        press(cashier, R.drawable.button_approve);
        // Waits for the success alert and an idle cashier.
        waitUntil("the withdrawal", () -> dialog() != null && !isWaiting(cashier), 20);
        assertEquals(cashier.getString(R.string.message_out_success), message(dialog()));
        // The starting 1000 minus the 100 withdrawn.
        assertEquals(900, SessionData.getInstance().getMoney(), 1e-5);
        ok();
        // After OK, the cashier switches to the history tab, where the callers look for the
        // requisites.
        assertEquals(CashierActivity.TAB_HISTORY, cashier.getPreferences().getInt("lastCashierTab", -1));
    }

    /** Counts the answers to requests the test makes through the app's ServerHelper. */
    private static final class Counter implements ServerHelper.IPayLinkListener, ServerHelper.ISimpleServerListener,
            OnResponseListener<BaseResponse> {
        /**
         * Atomic because waitUntil polls the count on the test thread while the callbacks may run
         * on another.
         */
        final AtomicInteger answers = new AtomicInteger();

        @Override
        public void onOk(BaseResponse response) {
            answers.incrementAndGet();
        }

        @Override
        public void onOk(String url) {
            answers.incrementAndGet();
        }

        @Override
        public void onOk() {
            answers.incrementAndGet();
        }

        @Override
        public void onError(Throwable throwable) {
            // An error answer becomes an AssertionError and is never counted, so a waiting test
            // cannot reach its target count.
            throw new AssertionError(throwable);
        }
    }

    /** The shown entities of the cashier's tabs (they hang on the scene's background, not under the scene). */
    private static List<IEntity> tabs(CashierActivity cashier, int drawableId) {
        // Matches sprites whose texture region, tiled or plain, was loaded from this drawable id.
        // Any other entity gives a null source and is skipped.
        return find(field(cashier, "mBackground"), e -> {
            ITextureRegion r = e instanceof Sprite ? ((Sprite) e).getTextureRegion() : null;
            Object source = r instanceof TiledTextureRegion ? ((TiledTextureRegion) r).getSource()
                    : r instanceof TextureRegion ? ((TextureRegion) r).getSource() : null;
            return source instanceof ResourceBitmapTextureAtlasSource
                    && ((ResourceBitmapTextureAtlasSource) source).getDrawableResourceID() == drawableId;
        });
    }

    private static List<String> tabTexts(CashierActivity cashier) {
        List<String> texts = new ArrayList<>();
        for (IEntity text : find(field(cashier, "mBackground"), e -> e instanceof Text)) {
            texts.add(((Text) text).getText().toString());
        }
        return texts;
    }

    private static long deposits(CashierActivity cashier) {
        // Counts the unpaid mobile deposit rows by their label prefix.
        return tabTexts(cashier).stream().filter(t -> t.startsWith("Пополнение не оплачено (Мобильный)")).count();
    }

    private static List<String> statuses(CashierActivity cashier) {
        List<String> statuses = new ArrayList<>(tabTexts(cashier));
        // Keeps only the status texts, in the order the tabs list them.
        statuses.retainAll(List.of("В обработке", "Отменена"));
        return statuses;
    }

    private static Text tabText(CashierActivity cashier, String start) {
        // Returns the first match; get(0) throws if no text starts that way.
        return (Text) find(field(cashier, "mBackground"), e -> e instanceof Text && ((Text) e).getText().toString().startsWith(start)).get(0);
    }

    /** Taps what a drawable shows: in a popup when one is open, else on the tabs or the top bar. */
    private static void press(CashierActivity cashier, int drawableId) {
        List<IEntity> shown = tabs(cashier, drawableId);
        // When a popup is on top, or the drawable is not on the tabs, the entity is looked up
        // everywhere through tapDrawable.
        if (top(cashier) != cashier.getEngine().getScene() || shown.isEmpty()) {
            tapDrawable(cashier, drawableId);
        } else {
            tap(cashier, shown.get(0));
        }
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed latest dialog counts as none, so the waits see only a dialog that is
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short run lets the click's result reach the scene.
        run(0.1);
    }

    /** Types into the shown text input dialog (AndroidUtil.showTextInput) and presses OK. */
    private static void enter(String text) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A longer run lets the input's handler act before the caller checks the result.
        run(0.3);
    }
}
