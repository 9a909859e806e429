/*
 * Serves as the base for server replies. Besides building the object, its constructor pushes
 * shared state into the SessionData singleton: account level, extra status, bonus account, a
 * just-received bonus and the account currency. Subclasses call it first, so these session updates
 * happen before their own fields are read and stay in place even if that later parsing fails. Each
 * block runs only when its JSON object is present.
 */
package com.core.engine.server.response;

import com.core.engine.server.entity.v1.BonusData;
import com.core.engine.server.entity.v1.UserLevel;
import com.core.engine.server.entity.v2.AccountData;
import com.core.engine.server.entity.v2.StatusData;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Базовый класс, который должны наследовать все получаемые с сервера ответы.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = -5726392096053670809L;

    /**
     * Used when an object is built without JSON, as by MoneyResponse(double); no session data is
     * touched.
     */
    protected BaseResponse() {
        super();
    }   
    
    public BaseResponse(JSONObject jsonObject) throws JSONException {
        // A null object skips every update and leaves the session unchanged.
        if (jsonObject != null) {
            SessionData sessionData = SessionData.getInstance();
            // Проверка данных об уровне учетной записи.
            final JSONObject levelObj = jsonObject.optJSONObject("level");
            if (levelObj != null) {
                try {
                    UserLevel userLevel = new UserLevel(levelObj);
                    sessionData.setLevel(userLevel);
                } catch (JSONException e) {
                    // Ошибки парсинга JSON.
                    LogUtil.w(this, e.getMessage());
                }
            }
            // Проверка данных о дополнительном статусе.
            final JSONObject statusObj = jsonObject.optJSONObject("status");
            if (statusObj != null) {
                try {
                    sessionData.setStatus(new StatusData(statusObj));
                } catch (JSONException e) {
                    // Ошибки парсинга JSON.
                    LogUtil.w(this, e);
                }
            }
            // Проверка данных о бонусном счете.
            final JSONObject bonusObj = jsonObject.optJSONObject("bonus");
            if (bonusObj != null) {
                try {
                    sessionData.setBonus(new BonusData(bonusObj));
                } catch (JSONException e) {
                    // Ошибки парсинга JSON.
                    LogUtil.w(this, e);
                }
            }
            // Если получен бонус.
            final JSONObject receivedBonusObj = jsonObject.optJSONObject("bonus_up");
            if (receivedBonusObj != null) {
                // Unlike level, status and bonus, a missing title or sum here is not caught, and
                // the JSONException ends the whole response construction.
                sessionData.setReceivedBonus(receivedBonusObj.getString("title"),
                        receivedBonusObj.getDouble("sum"));
            }
            // Парсинг данных о валюте.
            JSONObject accountObj = jsonObject.optJSONObject("account");
            if (accountObj != null) {
                // Errors from AccountData also propagate, and a null currency leaves the session
                // currency as it was.
                AccountData accountData = new AccountData(accountObj);
                if (accountData.getCurrency() != null) {
                    sessionData.setAccountCurrency(accountData.getCurrency(), true);
                }
            }
        }
    }
}
