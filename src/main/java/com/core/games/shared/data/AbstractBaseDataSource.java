/*
 * Keeps the client-side state of one slot game: the reel grid, the line count, the bet per line,
 * the balance and the winning entries, and turns server spin replies into that state. init must
 * run first, because it binds the game holder and sizes the grid. reset runs init again, seeds the
 * grid and requests the balance. getResult sends one spin at a time, guarded by mSpinStarted. The
 * reply handler waits out a minimum spin time and copies the grid. It then builds the line wins
 * and adds the scatter, special and bonus entries, sets mWin and the balance, calls the subclass
 * hook and notifies the listener. Bet stepping walks a static ladder chosen by currency, and
 * adjustBet shrinks the bet or the lines until the stake fits the balance.
 */
package com.core.games.shared.data;

import android.util.SparseArray;

import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.LinesHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.handlers.v2.StateHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.request.SpinRequest;
import com.core.engine.server.request.StateRequest;
import com.core.engine.server.response.MoneyResponse;
import com.core.engine.server.response.SpinResponse;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnServerResponseListener;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.andengine.util.math.MathUtils;
import org.json.JSONException;

/**
 * Subclasses supply customOnSpin and may override the request, handler, preprocess and find* hooks
 * that onSpinResponse calls.
 */
public abstract class AbstractBaseDataSource implements ISlotsDataSource {

    /**
     * Milliseconds that must pass between sending a spin and applying its result; onSpinResponse
     * sleeps until this much time has passed since mSpinStartTime.
     */
    public static final int MINIMAL_SPIN_TIME = 500;

    /**
     * getResult sets this with compareAndSet, so a call made while a spin is in flight does
     * nothing; it is cleared after the reply is applied, on error and in reset.
     */
    protected final AtomicBoolean mSpinStarted = new AtomicBoolean(false);
    protected final AtomicBoolean mDoubleStarted = new AtomicBoolean(false);
    protected final AtomicBoolean mFreeGameStarted = new AtomicBoolean(false);
    /**
     * Wall-clock milliseconds at which the current spin request was sent.
     */
    protected final AtomicLong mSpinStartTime = new AtomicLong();

    protected SpinResponse mSpinResponse;
    protected GameHolder mGameHolder;
    protected OnServerResponseListener mServerResponseListener = null;
    protected RollsAreaHolder mRollsAreaHolder;
    protected LinesHolder mLinesHolder;

    // current data
    protected int mLinesNumber = 1;
    protected double mBetPerLine = 0.05;
    /**
     * Reel grid indexed [roll][element]. init allocates it, and each spin replaces it with the
     * server's array, so after a spin its shape follows the response.
     */
    protected Integer[][] mData = null;
    protected boolean mWin = false;
    protected final List<WinningData> mWinningData = new ArrayList<>();

    protected double mBalance;
    /**
     * The value -1 means no free game score. getResult puts it back to -1 before each spin, isWin
     * treats any value above zero as a win, and getTotalPrize adds it whenever it is not -1.
     */
    protected double mFreegameScore = -1f;

    protected boolean mIsBonusReceived = false;

    protected double mDemoBonusProgress;

    //bets
    protected static final double[] sRealBets;
    protected static final double[] sRealRubBets;
    protected static final double[] sFunBets;
    /**
     * Ladder used for next and previous bet stepping. It is static, so every instance shares it,
     * and init picks it by currency on each call. Until init has run it is null, and stepping
     * through it throws NullPointerException.
     */
    private static double[] sBets;

    static {
        // Fun bets are built as a list and unboxed into a primitive array once, when the class
        // loads.
        List<Double> bets = initFunBets();
        sFunBets = new double[bets.size()];

        for (int i = 0; i < bets.size(); i++) {
            sFunBets[i] = bets.get(i);
        }

        sRealBets = new double[]{
                0.01, 0.02, 0.03, 0.05, 0.10, 0.15, 0.20, 0.25, 0.30, 0.35, 0.40, 0.45, 0.50, 0.75,
                1.0, 1.25, 2.5, 5.0, 10.0
        };

        sRealRubBets = new double[]{
                1.0, 3.0, 5.0, 10.0, 15.0, 20.0, 25.0, 30.0, 35.0, 40.0, 45.0, 50.0, 75.0, 100.0, 125.0, 250.0, 500.0
        };
    }

    @Override
    public void init(final GameHolder gameHolder) {
        mGameHolder = gameHolder;
        mLinesHolder = mGameHolder.getLinesHolder();
        mRollsAreaHolder = mGameHolder.getRollsAreaHolder();
        // Creates an Integer[rolls][elementsPerRoll] whose cells are null; 5 rolls of 3 give a 5x3
        // grid. Cells stay null until setInitialData or a spin fills them.
        mData = (Integer[][]) Array.newInstance(Integer.class, new int[]{mRollsAreaHolder.getRollsCount(), mRollsAreaHolder.getElementsPerRoll()});
        sBets = SessionData.getInstance().isUSD() ? sRealBets : sRealRubBets;
    }

    @Override
    public GameHolder getGameHolder() {
        return mGameHolder;
    }

    @Override
    public void setOnSlotsSpinResultCallback(final OnServerResponseListener onServerResultCallback) {
        mServerResponseListener = onServerResultCallback;
    }

    @Override
    public int getSlotData(final int idRoll, final int idElements) {
        // Auto-unboxing throws NullPointerException if the cell has not been filled yet.
        return mData[idRoll][idElements];
    }

    @Override
    public Integer[][] getData() {
        return mData;
    }

    @Override
    public boolean isWin() {
        // A positive free game score counts as a win even when no line or other entry paid.
        return (mWin || mFreegameScore > 0);
    }

    @Override
    public void setLinesNumber(final int linesNumber) {
        mLinesNumber = linesNumber;
    }

    @Override
    public void setBetPerLine(final double betPerLine) {
        mBetPerLine = betPerLine;
    }

    @Override
    public double getBetPerLine() {
        return mBetPerLine;
    }

    @Override
    public double getTotalBet() {
        return mBetPerLine * mLinesNumber;
    }

    @Override
    public int getLinesNumber() {
        return mLinesNumber;
    }

    @Override
    public double getBalance() {
        return mBalance;
    }

    @Override
    public void setBalance(final double balance) {
        mBalance = balance;
    }

    @Override
    public double getMinBet() {
        // The minimum is the first entry of the real ladder for the current currency, and is the
        // same in fun mode.
        return SessionData.getInstance().isUSD() ? sRealBets[0] : sRealRubBets[0];
    }

    @Override
    public double getDefaultBet() {
        return SessionData.getInstance().isUSD() ? 0.01 : 5.0;
    }

    @Override
    public double getMaxBetPerLine() {
        final boolean isUSD = SessionData.getInstance().isUSD();
        // In fun currency the cap is the top of sFunBets for USD, or the top of the ruble ladder
        // otherwise; in real currency it is the session's max bet.
        return SessionData.getInstance().isFunCurrency()
                ? isUSD ? sFunBets[sFunBets.length - 1] : sRealRubBets[sRealRubBets.length - 1]
                : SessionData.getInstance().getMaxBet();
    }

    /**
     * Matches by exact double equality. A bet that is not on the ladder maps to index 0, so the
     * next bet becomes the second entry.
     */
    private int getBetIndex(final double bet) {
        for (int i = 0; i < sBets.length; i++) {
            if (bet == sBets[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Wraps to the first ladder entry after the last one.
     */
    private double getNextBet(final double bet) {
        int betIndex = getBetIndex(bet);
        betIndex++;
        if (betIndex >= sBets.length) {
            betIndex = 0;
        }
        return sBets[betIndex];
    }

    /**
     * Wraps to the last ladder entry below the first one.
     */
    private double getPrevBet(final double bet) {
        int betIndex = getBetIndex(bet);
        betIndex--;
        if (betIndex < 0) {
            betIndex = sBets.length - 1;
        }
        return sBets[betIndex];
    }

    @Override
    public BetInfo getNextBetPerLine() {
        final double minBet = getMinBet();
        double result = mBetPerLine;

        // Starts over at the minimum once the bet is zero or has reached the cap; otherwise it
        // steps one rung up.
        if (result == 0f || result >= getMaxBetPerLine()) {
            result = minBet;
        } else {
            result = getNextBet(result);
        }

        // Lines stay fixed and the bet may shrink to fit the balance. If the bet had to shrink,
        // the step is not affordable and the bet falls back to the minimum. USD example: balance
        // 1.0, 20 lines, requested 0.10. 0.10 and 0.05 both fail, 0.03 fits, and 0.10 - 0.03
        // exceeds the tolerance, so 0.01 is returned.
        final BetInfo info = adjustBet(mLinesNumber, true, result, false);
        if (result - info.getBetPerLine() > 0.00001d) {
            info.setBetPerLine(minBet);
        }
        return info;
    }

    @Override
    public BetInfo getNextLinesNumber() {
        // Advances by the holder's step, clamps to the count and wraps to 1. With count 9 and step
        // 2 the sequence is 1, 3, 5, 7, 9, 1; from 8 it goes to 9.
        int result = mLinesNumber;
        final int linesCount = mLinesHolder.getCount();
        final int linesStep = mLinesHolder.getStep();

        if (result >= linesCount) {
            result = 1;
        } else if (result + linesStep >= linesCount) {
            result = linesCount;
        } else {
            result += linesStep;
        }

        // The bet stays fixed and the lines may drop. If they had to drop, the cycle restarts at a
        // single line instead of stopping at a smaller count.
        final BetInfo info = adjustBet(result, false, mBetPerLine, true);
        if (info.getLines() < result) {
            info.setLines(1);
        }
        return info;
    }

    @Override
    public BetInfo getMaxLinesNumberAndBetPerLine() {
        // Asks for all lines at the highest bet, and lets both shrink until the stake fits.
        return adjustBet(mLinesHolder.getCount(), false, getMaxBetPerLine(), false);
    }

    @Override
    public BetInfo adjustLinesNumberAndBetPerLine() {
        return adjustBet(mLinesNumber, false, mBetPerLine, false);
    }

    /**
     * A stake that equals the balance counts as unaffordable, because at least 1e-5 must remain.
     * The loop lowers the bet rung by rung down to the minimum unless fixBet is set, then lowers
     * the lines by the step down to 1 unless fixLines is set. If neither can move, it stops with
     * values that may still exceed the balance. Example: balance 0.1, 20 lines, bet 0.01, step 2.
     * The lines go 18, 16 and so on to 10, where the stake equals the balance, then to 8, which
     * fits.
     */
    private BetInfo adjustBet(int lines, boolean fixLines, double betPerLine, boolean fixBet) {
        final double balance = mBalance;
        double bet = Math.min(betPerLine, getMaxBetPerLine());

        while (balance - lines * bet < 0.00001d) {
            if (bet > getMinBet() && !fixBet) {
                bet = getPrevBet(bet);
            } else if (lines > 1 && !fixLines) {
                lines = Math.max(1, lines - mLinesHolder.getStep());
            } else {
                break;
            }
        }

        return new BetInfo(mBalance, lines, bet);
    }

    @Override
    public List<WinningData> getWinningData() {
        // Returns a new list holding the same entries, so callers can change the list without
        // touching mWinningData.
        final List<WinningData> result = new ArrayList<>();
        result.addAll(mWinningData);
        return result;
    }

    @Override
    public double getTotalPrize() {
        double result = 0;

        for (WinningData wData : mWinningData) {
            result = result + wData.getPrize();
        }

        // -1 is the "no score" value set before each spin, so it is never added.
        if (mFreegameScore != -1) {
            result = result + mFreegameScore;
        }

        return result;
    }

    @Override
    public void setFreegameScore(final double freegameScore) {
        mFreegameScore = freegameScore;
    }

    @Override
    public void clear() {
        // The grid, the free game score and the balance are left as they are.
        mWin = false;
        mWinningData.clear();
    }

    /**
     * With initialData, the cells are copied over rolls × elementsPerRoll, so the source must be
     * at least that large. Without it, each roll gets distinct random elements from that roll's
     * allowed list, drawn until the set holds elementsPerRoll values. The allowed list therefore
     * needs at least that many distinct elements, or the loop never ends. The grid order follows
     * HashSet iteration, not the order of the draws.
     */
    protected void setInitialData(final Integer[][] initialData) {
        if (initialData != null) {
            for (int x = 0; x < mRollsAreaHolder.getRollsCount(); x++) {
                for (int y = 0; y < mRollsAreaHolder.getElementsPerRoll(); y++) {
                    mData[x][y] = initialData[x][y];
                }
            }
        } else {
            for (int x = 0; x < mRollsAreaHolder.getRollsCount(); x++) {
                final Set<Integer> tempSet = new HashSet<>();
                final List<Integer> allowedElementsList = mGameHolder.getElementsHolder().getRollIdxToAllowedElements().get(x);

                while (tempSet.size() != mRollsAreaHolder.getElementsPerRoll()) {
                    final int elIdx = MathUtils.random(0, allowedElementsList.size() - 1);
                    tempSet.add(allowedElementsList.get(elIdx));
                }

                // The set size equals the row length, so toArray fills mData[x] in place.
                tempSet.toArray(mData[x]);
            }
        }
    }

    @Override
    public void reset(final GameHolder gameHolder, final Integer[][] initialData) {
        // Flags are cleared so the next getResult is not ignored because of a spin left pending
        // before the reset.
        mSpinStarted.set(false);
        mDoubleStarted.set(false);
        mFreeGameStarted.set(false);
        clear();
        // init rebinds the holders and allocates a fresh grid before setInitialData fills it.
        init(gameHolder);
        setLinesNumber(1);
        setInitialData(initialData);

        try {
            SessionData.getInstance().startSession();

            final StateRequest request = new StateRequest(mGameHolder.getId());
            final BaseJsonHandler<StateRequest, MoneyResponse> handler = new StateHandler(request);

            // On success the balance is stored both here and in the session; failures reach the
            // listener only when one is set.
            handler.addResponseListener(new OnResponseListener<MoneyResponse>() {
                @Override
                public void onOk(final MoneyResponse response) {
                    setBalance(response.getBalance());
                    SessionData.getInstance().setMoney(response.getBalance());
                }

                @Override
                public void onError(final Throwable throwable) {
                    if (mServerResponseListener != null) {
                        mServerResponseListener.onFail(throwable);
                    }
                }
            });

            SlotsServerClient.request(handler);
        } catch (final JSONException e) {
            if (mServerResponseListener != null) {
                mServerResponseListener.onFail(e);
            }
        }
    }

    @Override
    public void getResult() throws JSONException {
        // Only the caller that flips the flag from false to true sends a request; repeated calls
        // during a spin return silently.
        if (mSpinStarted.compareAndSet(false, true)) {
            // Запомнить время старта спина
            mSpinStartTime.set(System.currentTimeMillis());
            // Cleared so that a free game score from the previous round is not counted in this
            // one.
            mFreegameScore = -1f;

            final SlotRequest request = createRequest();
            final BaseJsonHandler<SlotRequest, SpinResponse> handler = createHandler(request);

            handler.addResponseListener(new OnResponseListener<SpinResponse>() {
                @Override
                public void onOk(final SpinResponse spinResponse) {
                    onSpinResponse(spinResponse);
                }

                @Override
                public void onError(final Throwable throwable) {
                    // Releasing the flag lets the player spin again. The listener is used here
                    // without a null check, so setOnSlotsSpinResultCallback must be called before
                    // spinning.
                    mSpinStarted.compareAndSet(true, false);
                    mServerResponseListener.onFail(throwable);
                }
            });

            SlotsServerClient.request(handler);
        }
    }

    @Override
    public SpinResponse getSpinResponse() {
        return mSpinResponse;
    }

    @Override
    public double getDemoBonusProgress() {
        return mDemoBonusProgress;
    }

    @Override
    public boolean isBonusReceived() {
        return mIsBonusReceived;
    }

    /**
     * Hook for subclasses that send a different request type.
     */
    protected SlotRequest createRequest() {
        return new SpinRequest(this);
    }

    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(final SlotRequest request) {
        return new SpinHandler(request, mGameHolder);
    }

    /**
     * Runs after the grid is replaced and before any wins are built, so an override can rewrite
     * mData before it is scanned.
     */
    protected void preprocessData() {
    }

    /**
     * Called after the wins and the balance are set, and before the spin flag is released and
     * onReady fires.
     */
    protected abstract void customOnSpin(final SpinResponse spinResponse);

    private void onSpinResponse(final SpinResponse spinResponse) {
        mSpinResponse = spinResponse;
        mDemoBonusProgress = spinResponse.getDemoBonusProgress();
        mIsBonusReceived = spinResponse.isBonusReceived();

        LogUtil.d(this, MessageFormat.format("Spin request time: {0}", System.currentTimeMillis() - mSpinStartTime.get()));

        // Busy-waits on the callback thread in 10 ms sleeps. A reply that arrives after 120 ms
        // waits about 380 ms more. An interrupt is logged and the wait continues.
        while (System.currentTimeMillis() - mSpinStartTime.get() < MINIMAL_SPIN_TIME) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtil.e(this, "Thread interrupted", e);
            }
        }

        mData = spinResponse.getElements();

        preprocessData();

        final RollsAreaHolder rollsAreaHolder = mGameHolder.getRollsAreaHolder();
        final int rollsCount = rollsAreaHolder.getRollsCount();
        // Cleared here so that entries from the previous spin never mix with this one.
        mWinningData.clear();

        final Integer[] winLines = spinResponse.getWinLines(); //WinningData::index
        final Integer[] lineLengths = spinResponse.getWinLineLength();
        for (int i = 0, winLinesLength = winLines.length; i < winLinesLength; i++) {
            // The server numbers lines from 1, so subtracting 1 gives the index LinesHolder
            // expects.
            final int lineIdx = winLines[i] - 1;
            final int lineLength = lineLengths[i];
            // A negative length counts the win from the last roll backwards. On 5 rolls, -3 marks
            // rolls 4, 3 and 2, while 3 marks rolls 0, 1 and 2.
            final boolean isReverse = (lineLength < 0);
            // Scores, lines and lengths are parallel arrays indexed by i.
            final Double scoreSpinResponse = spinResponse.getWinScores()[i];

            final WinningData wData = new WinningData(lineIdx, scoreSpinResponse, false);

            // A zero length marks the line's cells on rolls 1 to 3.
            if (lineLength == 0) {
                for (int j = 1; j < 4; j++) {
                    final int element = mLinesHolder.getWinningElement(lineIdx, j);
                    wData.addPosition(j, element);
                }
            } else {
                for (int j = 0; j < Math.abs(lineLength); j++) {
                    final int idx = isReverse ? rollsCount - 1 - j : j;
                    final int element = mLinesHolder.getWinningElement(lineIdx, idx);
                    wData.addPosition(idx, element);
                }
            }

            mWinningData.add(wData);
        }

        // Order matters: line wins come first, then scatter, special and bonus entries, all added
        // to the same list.
        findScatters();
        findSpecial();
        findBonus();

        // True if any entry has a prize, including scatter and special entries as well as line
        // wins.
        mWin = false;

        for (WinningData data : mWinningData) {
            if (data.hasPrize()) {
                mWin = true;
                break;
            }
        }

        setBalance(spinResponse.getBalance());

        customOnSpin(spinResponse);

        // The flag is released only after all state has been updated, so a new spin cannot start
        // against half-applied results.
        mSpinStarted.compareAndSet(true, false);
        mServerResponseListener.onReady();
    }

    /**
     * Runs only when the server reports a scatter win. It builds one entry, keyed by the first
     * scatter element found, that gathers the position of every scatter cell whatever its element,
     * and carries the server's scatter prize.
     */
    protected void findScatters() {
        // Проверяем скаттеры
        if (mSpinResponse.getScatterWin() != 0) {
            WinningData wData = null;

            for (int i = 0; i < mRollsAreaHolder.getRollsCount(); i++) {
                for (int j = 0; j < mRollsAreaHolder.getElementsPerRoll(); j++) {
                    final int el = getSlotData(i, j);
                    if (mGameHolder.getElementsHolder().getElement(el).isScatter()) {
                        if (wData == null) {
                            wData = new WinningData(el, mSpinResponse.getScatterWin(), true);
                        }
                        wData.addPosition(i, j);
                    }
                }
            }

            if (wData != null) {
                mWinningData.add(wData);
            } else {
                LogUtil.d(this, "Winning data is null! Scatter symbols not found!");
            }
        }
    }

    /**
     * Groups the cells of each special element into one entry, keyed by element id. The prize is
     * looked up from the element and its cell count, and entries with a zero prize are dropped.
     */
    protected void findSpecial() {
        final SparseArray<WinningData> result = new SparseArray<>();

        for (int rollIndex = 0; rollIndex < mRollsAreaHolder.getRollsCount(); rollIndex++) {
            for (int elementIndex = 0; elementIndex < mRollsAreaHolder.getElementsPerRoll(); elementIndex++) {
                final int element = getSlotData(rollIndex, elementIndex);
                if (mGameHolder.isElementSpecial(element)) {
                    WinningData winningData = result.get(element);
                    if (winningData == null) {
                        winningData = new WinningData(element, mGameHolder.getElementSpecialHandlerClassName(element));
                        result.put(element, winningData);
                    }
                    winningData.addPosition(rollIndex, elementIndex);
                }
            }
        }

        for (int i = 0; i < result.size(); i++) {
            final WinningData winningData = result.valueAt(i);
            final double prize = mGameHolder.getPrize(winningData.getIndex(), winningData.getPositions().size());
            if (prize != 0) {
                winningData.setPrize(prize);
                mWinningData.add(winningData);
            }
        }
    }

    /**
     * Adds one entry per server keyword, holding every cell whose element belongs to that
     * keyword's bonus holder. The entry is added even if no cell matches. Each keyword must have a
     * bonus holder, or the lookup of its elements fails.
     */
    protected void findBonus() {
        for (String keyword : mSpinResponse.getKeywords()) {
            final WinningData data = new WinningData(keyword);
            final GameHolder.BonusHolder bonusHolder = mGameHolder.getBonusHolder(keyword);

            for (int rollIndex = 0; rollIndex < mRollsAreaHolder.getRollsCount(); rollIndex++) {
                for (int elementIndex = 0; elementIndex < mRollsAreaHolder.getElementsPerRoll(); elementIndex++) {
                    final int element = getSlotData(rollIndex, elementIndex);
                    if (bonusHolder.getElements().contains(element)) {
                        data.addPosition(rollIndex, elementIndex);
                    }
                }
            }

            mWinningData.add(data);
        }
    }

    /**
     * Builds 106 values: the 21 fixed ones, then 5000 to 12500 in steps of 2500, then 15000 to
     * 415000 in steps of 5000. The last value, 415000, becomes the USD fun cap.
     */
    private static List<Double> initFunBets() {
        final List<Double> bets = new ArrayList<>();
        final Double[] defBets = {
                1., 2., 5., 10., 15., 20., 50., 100., 150., 200., 250., 300., 500., 1000., 1500.,
                2000., 2500., 3000., 3500., 4000., 4500.
        };

        Collections.addAll(bets, defBets);

        for (int i = 5000; i < 15000; i += 2500) {
            bets.add((double) i);
        }

        for (int i = 15000; i < 420000; i += 5000) {
            bets.add((double) i);
        }

        return bets;
    }
}
