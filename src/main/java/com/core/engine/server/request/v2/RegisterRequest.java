/*
 * Builds registration parameters: login, password, IMEI, the email as contact with contact_type
 * email, the referral code, transaction id and currency are sent as given. The tr string is then
 * parsed as a JSON object, and each of its keys becomes a separate tr[key] parameter.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.LogUtil;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Используется для регистрации пользователя.
 */
public class RegisterRequest extends BaseRequest {

    private final String mLogin;
    private final String mPassword;
    private final String mEmail;
    private final String mIMEI;
    private final String mReferal;
    private final String mTr;
    private final String mTransactionId;
    private final String mCurrency;


    public RegisterRequest(String login, String password, String email,
                           String imei, String referal, String tr,
                           String transactionId, String currency) {
        mLogin = login;
        mPassword = password;
        mEmail = email;
        mIMEI = imei;
        mReferal = referal;
        mTr = tr;
        mTransactionId = transactionId;
        mCurrency = currency;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("login", mLogin);
        params.put("password", mPassword);
        params.put("imei", mIMEI);
        params.put("contact_type", "email");
        params.put("contact", mEmail);
        params.put("r", mReferal);
        params.put("transaction_id", mTransactionId);
        params.put("currency", mCurrency);
        /*
         * Проверка дополнительных параметров.
         */
        try {
            // For example, tr {"a":1,"b":"x"} yields tr[a]=1 and tr[b]=x; values are converted
            // with toString, so a nested object is sent as its JSON text.
            JSONObject trJSON = new JSONObject(mTr);
            Iterator<String> itr = trJSON.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = trJSON.get(key).toString();
                params.put(MessageFormat.format("tr[{0}]", key), value);
            }
        } catch (JSONException e) {
            // Only the parse can fail here, and it fails before any tr entry is added, so on bad
            // input the sole extra parameter is an empty tr[] and registration still goes ahead.
            LogUtil.d(this, MessageFormat.format(
                    "Cannot read 'tr' parameter: [{0}]", mTr));
            // Пустой массив дополнительных параметров.
            params.put("tr[]", "");
        }
    }

}
