/*
 * Support-request popup. showPopup first shows a wait scene while the support topics are fetched,
 * copies them into mTopics and only then runs the base popup sequence. That sequence's show()
 * calls fillLayout once to build the name field, topic spinner, message field and send button.
 * Change listeners copy field values into mName, mTopic and mText, which sendSupportMessage posts
 * to the server after validation. If the fetch fails, an alert is shown and the popup is closed
 * instead.
 */
package com.core.engine.scenes;

import android.app.Activity;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.input.AbstractInput;
import com.core.engine.controls.input.EditableComponent;
import com.core.engine.controls.input.InputSpinner;
import com.core.engine.controls.input.InputText;
import com.core.engine.scenes.real.RealSettingsScene;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.response.v2.SupportSettingsResponse;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;

public class HelpPopupScene extends RealSettingsScene {

    /**
     * Maps full topic names from the server to short labels shown in the spinner; the spinner
     * listener maps them back, so mTopic holds the full name.
     */
    private static final Map<String, String> sShortNames = new HashMap<String, String>();

    static {
        sShortNames.put("Вопрос администрации сайта", "Вопрос");
        sShortNames.put("Вопрос технической службе поддержки", "Ошибка");
    }

    /**
     * Topics from the last successful fetch; fillLayout reads this list once, so it must be filled
     * before the layout is built.
     */
    private final List<String> mTopics = new ArrayList<String>();
    private EditableComponent<String, InputText> mTextInputEditable;

    /**
     * Current field values, set only by the change listeners and read by sendSupportMessage.
     */
    private String mName;
    private String mTopic;
    private String mText;
    private InputText mNameInput;

    public HelpPopupScene(ComponentFactory componentUtil) {
        super(componentUtil);
    }

    @Override
    public void showPopup() {
        // The request runs inside the wait scene's runnable, so the popup is not attached until
        // the topics arrive or the fetch fails.
        final WaitScene waitScene = new WaitScene(mFactory);
        waitScene.show("Getting support settings", R.drawable.wait_wait, new Runnable() {
            @Override
            public void run() {
                ServerHelper.getSupportSettings(new ServerHelper.ISupportSettingsListener() {
                    @Override
                    public void onOk(SupportSettingsResponse supportSettingsResponse) {
                        // Clearing first keeps a repeated fetch from duplicating topics.
                        mTopics.clear();
                        mTopics.addAll(supportSettingsResponse.getTopics());
                        // The wait scene is closed before the base sequence attaches this popup
                        // with its own wait image.
                        waitScene.back("Support settings received");
                        HelpPopupScene.super.showPopup();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only the title comes from resources; the message text is fixed. The
                        // popup is closed after the alert is queued.
                        final Activity activity = mFactory.getActivity();
                        showAlert(activity, activity.getString(R.string.settings_support_title),
                                "При обращении к серверу произошла ошибка. Попробуйте позже еще раз!");
                        waitScene.back("Support settings failed");
                        HelpPopupScene.this.back();
                    }
                });
            }
        });
    }

    @Override
    protected int getBgId() {
        return R.drawable.help_bg;
    }

    @Override
    protected void fillLayout() {
        fillRegions();
        // Touch areas of all inputs and the send button are gathered here and registered together
        // at the end; components is the list checked by validate before sending.
        final List<ITouchArea> touchAreas = new ArrayList<ITouchArea>();
        final List<EditableComponent<?, ? extends AbstractInput<?>>> components
                = new ArrayList<EditableComponent<?, ? extends AbstractInput<?>>>();

        // Имя
        final EditableComponent<String, InputText> nameEditable = createTextEdit(
                R.string.support_name, "", EditSize.MIDDLE, false, touchAreas, R.string.empty_name,
                null,
                new AbstractInput.OnChangeListener<String>() {
                    @Override
                    public void onChange(AbstractInput<String> input, String oldValue, String newValue) {
                        mName = newValue;
                    }
                });
        nameEditable.setShowGreen(false);
        // Fixed position; the topic spinner and the message field are aligned against this field.
        nameEditable.setPosition(118, 200);
        nameEditable.setEditWidth(177f);
        nameEditable.setCheckVisible(false);
        attachChild(nameEditable);
        components.add(nameEditable);
        mNameInput = nameEditable.getEdit();
        // Prefilled with the logged-in user's first name from SessionData.
        String firstName = SessionData.getInstance().getUserData().getFirstName();
        mNameInput.setValue(firstName);

        // Выпадающий спиннер "Тема:"
        final List<String> topics = new ArrayList<String>();
        // Each topic that has a short name is shown by it; other topics are shown unchanged, in
        // server order.
        for (String topic : mTopics) {
            if (sShortNames.containsKey(topic)) {
                topics.add(sShortNames.get(topic));
            } else {
                topics.add(topic);
            }
        }
        final String[] topicsArray = new String[topics.size()];
        topics.toArray(topicsArray);
        final EditableComponent<String, InputSpinner> topicsEditable = createSpinner(
                R.string.support_topic, topicsArray, null, touchAreas, 0,
                sEmptyValidator, new AbstractInput.OnChangeListener<String>() {
                    @Override
                    public void onChange(AbstractInput<String> input, String oldValue,
                            String newValue) {
                        // Reverse lookup turns a short label back into its full topic, e.g.
                        // choosing "Вопрос" sets mTopic to "Вопрос администрации сайта"; any other
                        // label is kept as is.
                        String topic = newValue;
                        for (Map.Entry<String, String> entry : sShortNames.entrySet()) {
                            if (entry.getValue().equals(newValue)) {
                                topic = entry.getKey();
                                break;
                            }
                        }
                        mTopic = topic;
                    }
                }, EditSize.MIDDLE);
        // Left edge matches the name field; the vertical position is fixed at 272.
        PositionUtil.alignInsideHorizontal(topicsEditable, nameEditable, HorizontalAlignment.Left);
        topicsEditable.setY(272);
        topicsEditable.setShowGreen(false);
        topicsEditable.setEditWidth(177f);
        topicsEditable.setCheckVisible(false);
        attachChild(topicsEditable);
        components.add(topicsEditable);

        // Поле для текста
        mTextInputEditable = createTextEdit(R.string.support_text, "", EditSize.LARGE, false,
                touchAreas, R.string.empty_text, new AbstractInput.Validator<String>() {
                    @Override
                    public String validate(String value) {
                        // Returns null for text under 10 characters and the value otherwise, e.g.
                        // "hello" gives null; a null value also comes back as null.
                        if (value != null && value.length() < 10) {
                            return null;
                        } else {
                            return value;
                        }
                    }
                }, new AbstractInput.OnChangeListener<String>() {
                    @Override
                    public void onChange(AbstractInput<String> input, String oldValue, String newValue) {
                        mText = newValue;
                    }
                });
        mTextInputEditable.setX(325);
        mTextInputEditable.setShowGreen(false);
        mTextInputEditable.setEditWidth(355f);
        mTextInputEditable.setEditHeight(115f);
        // Text starts at the top with a 10f inset and is capped at 1024 characters.
        mTextInputEditable.getEdit().setVerticalAlignment(VerticalAlignment.Top, 10f);
        mTextInputEditable.getEdit().setMaxCharacters(1024);
        mTextInputEditable.setCheckVisible(false);
        // The top edge lines up with the name field.
        PositionUtil.alignInsideVertical(mTextInputEditable, nameEditable, VerticalAlignment.Top);
        attachChild(mTextInputEditable);
        components.add(mTextInputEditable);

        // Кнока "Отправка"
        final ButtonSprite sendButton = mFactory.createButton(this, mBackground,
                new int[] { 1, 2 }, R.drawable.settings_send, HorizontalAlignment.Right, 100f,
                VerticalAlignment.Bottom, 95f,
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float pTouchAreaLocalX,
                            float pTouchAreaLocalY) {
                        // The inherited validate checks all three inputs; the request is sent only
                        // when it returns true.
                        if (validate(components)) {
                            sendSupportMessage();
                        }
                    }
                });
        // Taken off the scene and added to touchAreas so it is registered once, in the loop below,
        // together with the inputs.
        unregisterTouchArea(sendButton);
        touchAreas.add(sendButton);
        PositionUtil.alignInsideHorizontal(sendButton, mTextInputEditable, HorizontalAlignment.Right,
                -10f);

        // регаем тачи
        for (ITouchArea touchArea : touchAreas) {
            registerTouchArea(touchArea);
        }
        // Replaces the listener set in the base constructor with the message field's scroller, so
        // scene-touch and cancel-on-touch runnables no longer fire for this popup.
        setOnSceneTouchListener(mTextInputEditable.getEdit().getScroller());

        // кнока закрытия
        addCloseButton(60f, 51f);
    }

    @Override
    protected String getShowSoundEvent() {
        // Info sound on show; hiding stays silent, as in the base default.
        return "eventInfo";
    }

    private void sendSupportMessage() {
        // The request starts only once the wait scene is up, and each outcome closes the wait
        // scene.
        final WaitScene waitScene = new WaitScene(mFactory);
        waitScene.show("Sending support request", R.drawable.wait_wait, new Runnable() {
            @Override
            public void run() {
                String login = SessionData.getInstance().getCurrentUserLogin();
                // Every whitespace character in the message, such as a newline or tab, becomes a
                // single space, so a, newline, b is sent as a b.
                ServerHelper.sendSupportRequest(mName, mTopic, mText.replaceAll("\\s", " "), login,
                        new ServerHelper.ISimpleServerListener() {
                            @Override
                            public void onOk() {
                                showAlert(mFactory.getActivity(), R.string.settings_support_title,
                                        R.string.settings_support_ok);
                                waitScene.back("Support query send");
                                // On success only the message field is cleared; name and topic are
                                // kept for the next request.
                                mTextInputEditable.reset("");
                            }

                            @Override
                            public void onError(Throwable error) {
                                // On failure the message stays in the field so it can be sent
                                // again.
                                LogUtil.e(this, error);
                                showAlert(mFactory.getActivity(), R.string.settings_support_title,
                                        R.string.settings_support_error);
                                waitScene.back("Support query error");
                            }
                        });
            }
        });
    }
}
