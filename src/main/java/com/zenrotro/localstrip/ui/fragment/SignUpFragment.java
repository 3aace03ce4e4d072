/*
 * Runs one phone-verified form for three flows chosen by the int argument: registering, resetting
 * a password and changing the phone number. A phone field of 11 characters enables the code
 * request. A successful reply is kept in captcha and locks the request button for 59 seconds. Text
 * watchers copy the typed code, password and name into fields and enable each button only when its
 * inputs are complete. Next either reveals the register commit layout or sends the reset or phone
 * change, and commit sends the registration. Each request runs in an AsyncTask whose result closes
 * the activity on success.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.TextActivity;
import com.zenrotro.localstrip.util.HttpUtils;

/**
 * A button is enabled by setClickable(true) plus the active background and disabled by the reverse
 * plus the greyed one, so the two always change together.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_TYPE = "type";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_PHONE = 3;

    /**
     * Flow name sent to the server with the code request; it also picks the message for error 401.
     */
    private String type;
    private String title;
    private View contentView;
    private View commitView;
    private Button btnCaptcha;
    private Button btnNext;
    private Button btnCommit;
    /**
     * Reply to a successful code request, exactly two elements long. Its second element goes with
     * every later request, and while it is null the code and password watchers leave the next
     * button alone.
     */
    private String[] captcha;
    private String captchaStr;
    /**
     * Starts empty rather than null because the code watcher reads its length before any password
     * may have been typed.
     */
    private String passwordStr = "";
    private String nameStr;
    private String genderStr;
    private EditText inputPhone;
    private EditText inputCaptcha;
    private EditText inputPassword;
    private EditText inputName;

    public SignUpFragment() {
    }

    /**
     * The only place the argument is set; onClick reads it again without a null check.
     */
    public static SignUpFragment newInstance(int type) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three buttons start disabled; only the watchers below turn them on.
        contentView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        commitView = contentView.findViewById(R.id.fragment_sign_up_commit_layout);
        inputPhone = (EditText) contentView.findViewById(R.id.fragment_sign_up_input_phone);
        inputPhone.addTextChangedListener(new PhoneTextWatcher());
        inputCaptcha = (EditText) contentView.findViewById(R.id.fragment_sign_up_input_captcha);
        inputCaptcha.addTextChangedListener(new CaptchaTextWatcher());
        inputPassword = (EditText) contentView.findViewById(R.id.fragment_sign_up_input_password);
        inputPassword.addTextChangedListener(new PasswordTextWatcher());
        inputName = (EditText) contentView.findViewById(R.id.fragment_sign_up_commit_name);
        inputName.addTextChangedListener(new NameTextWatcher());
        btnCaptcha = (Button) contentView.findViewById(R.id.fragment_sign_up_captcha_btn);
        btnCaptcha.setOnClickListener(this);
        btnCaptcha.setClickable(false);
        btnCaptcha.setBackgroundResource(R.drawable.button_dis);
        btnNext = (Button) contentView.findViewById(R.id.fragment_sign_up_next_btn);
        btnNext.setOnClickListener(this);
        btnNext.setClickable(false);
        btnNext.setBackgroundResource(R.drawable.button_dis);
        btnCommit = (Button) contentView.findViewById(R.id.fragment_sign_up_commit_btn);
        btnCommit.setOnClickListener(this);
        btnCommit.setClickable(false);
        btnCommit.setBackgroundResource(R.drawable.button_dis);
        contentView.findViewById(R.id.fragment_sign_up_clause).setOnClickListener(this);
        RadioGroup genders = (RadioGroup) contentView.findViewById(R.id.fragment_sign_up_commit_gender_layout);
        // Registered before the default is checked, so checking the first button below also runs
        // this listener.
        genders.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                genderStr = ((RadioButton) group.findViewById(checkedId)).getText().toString();
            }
        });
        // The first child is the default choice, so genderStr holds its label even if the user
        // never touches the group.
        RadioButton radMale = (RadioButton) genders.getChildAt(0);
        radMale.setChecked(true);
        genderStr = radMale.getText().toString();
        // Without arguments, title and type stay null.
        if (getArguments() != null) {
            switch (getArguments().getInt(ARG_TYPE)) {
                case TYPE_REGISTER:
                    title = "注册地主旅行";
                    type = "register";
                    break;
                case TYPE_PASSWORD:
                    title = "找回密码";
                    type = "password";
                    // Only registration shows the clause link; the other two flows end on the next
                    // button, relabelled as the finishing step.
                    contentView.findViewById(R.id.fragment_sign_up_clause_layout).setVisibility(View.GONE);
                    btnNext.setText("完成");
                    break;
                case TYPE_PHONE:
                    title = "更改号码";
                    type = "phone";
                    contentView.findViewById(R.id.fragment_sign_up_clause_layout).setVisibility(View.GONE);
                    btnNext.setText("完成");
                    break;
            }
        }
        getActivity().getActionBar().setTitle(title);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_sign_up_captcha_btn:
                // Disabled before the request so a second tap can't start another, and the phone
                // field is frozen so the number can't change while the request is out.
                btnCaptcha.setClickable(false);
                btnCaptcha.setBackgroundResource(R.drawable.button_dis);
                inputPhone.setFocusable(false);
                new AsyncTask<String, Void, String[]>() {

                    @Override
                    protected String[] doInBackground(String... params) {
                        // The params are the trimmed phone number and the flow name, in that
                        // order.
                        return HttpUtils.getCaptcha(params[0], params[1]);
                    }

                    @Override
                    protected void onPostExecute(String[] strings) {
                        // Any reply other than exactly two elements is treated as an error.
                        if (strings != null && strings.length == 2) {
                            captcha = strings;
                            // Locks the button for 59 seconds in 1-second ticks. For example, with
                            // 58000 ms left the label shows 58 by integer division.
                            CountDownTimer countDownTimer = new CountDownTimer(59000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    btnCaptcha.setText(millisUntilFinished / 1000 + " 秒后重新获取");
                                }

                                @Override
                                public void onFinish() {
                                    btnCaptcha.setText("获取验证码");
                                    btnCaptcha.setClickable(true);
                                    btnCaptcha.setBackgroundResource(R.drawable.testbutton);
                                    inputPhone.setFocusableInTouchMode(true);
                                }
                            };
                            countDownTimer.start();
                        } else {
                            // A refusal brings its code; a server that can't be reached, none.
                            int errorCode = strings == null ? 0 : Integer.valueOf(strings[0]);
                            // Used for code 0 and for any code not listed below.
                            String errorStr = "服务器内部错误，请稍后再试";
                            switch (errorCode) {
                                case 302:
                                    errorStr = "手机号码格式不匹配";
                                    break;
                                case 400:
                                    errorStr = "发送短信过于频繁,请稍后再试";
                                    break;
                                case 401:
                                    // The same refusal means opposite things: registering needs a
                                    // new number, the other flows an existing one.
                                    if (type.equals("register"))
                                        errorStr = "手机号码已经存在";
                                    else
                                        errorStr = "手机号码不存在";
                                    break;
                                case 402:
                                    errorStr = "当天发送短信数超过3次";
                            }
                            // No screen to show it on once the fragment has left its activity.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
                            // Unlike success, a failure unlocks the button at once, with no
                            // countdown.
                            btnCaptcha.setClickable(true);
                            btnCaptcha.setBackgroundResource(R.drawable.testbutton);
                            inputPhone.setFocusableInTouchMode(true);
                        }
                    }
                }.execute(inputPhone.getText().toString().trim(), type);
                break;
            case R.id.fragment_sign_up_next_btn:
                switch (getArguments().getInt(ARG_TYPE)) {
                    case TYPE_REGISTER:
                        // Registration only reveals the commit layout here; nothing is sent until
                        // the commit button.
                        commitView.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_PASSWORD:
                        new AsyncTask<String, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(String... params) {
                                // Sends the reply's second element, the typed code and the new
                                // password. The activity closes only on true; a false result
                                // leaves the form unchanged, with no message.
                                return HttpUtils.getPassword(params[0], params[1], params[2]);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                if (aBoolean && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }.execute(captcha[1], captchaStr, passwordStr);
                        break;
                    case TYPE_PHONE:
                        new AsyncTask<String, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(String... params) {
                                return HttpUtils.updatePhone(params[0], params[1]);
                            }

                            @Override
                            protected void onPostExecute(Integer code) {
                                // Only 200 counts as success. The stored phone then takes the
                                // field's text as it now reads, and any other code shows a toast
                                // instead.
                                if (code == 200) {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                    LocalsTrip.setPhone(inputPhone.getText().toString());
                                } else if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "变更错误,请稍后再试", Toast.LENGTH_LONG).show();
                                }
                            }
                        }.execute(captcha[1], captchaStr);
                        break;
                }
                break;
            case R.id.fragment_sign_up_commit_btn:
                new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // Argument order: the reply's second element, typed code, name, password,
                        // gender.
                        return HttpUtils.register(params[0], params[1], params[2], params[3], params[4]);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if (aBoolean && getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }.execute(captcha[1], captchaStr, nameStr, passwordStr, genderStr);
                break;
            case R.id.fragment_sign_up_clause:
                // Opens the agreement text in its own activity.
                getActivity().startActivity(new Intent(getActivity(), TextActivity.class).putExtra("type", TextActivity.TYPE_AGREEMENT));
                break;
        }
    }

    /**
     * Enables commit for any name of at least one character; the name is sent as typed, untrimmed.
     */
    private class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameStr = s.toString();
            if (s.length() >= 1) {
                btnCommit.setClickable(true);
                btnCommit.setBackgroundResource(R.drawable.testbutton);
            } else {
                btnCommit.setClickable(false);
                btnCommit.setBackgroundResource(R.drawable.button_dis);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stored on every change, even before a code reply, so the code watcher can check its
            // length later.
            passwordStr = s.toString();
            // The server checks the code, which it never sends here: "next" needs one typed.
            if (captcha != null && captcha.length >= 1) {
                // Both this and the code watcher apply the same rule from opposite sides: at least
                // 6 password characters and a non-empty code. For example, with code "1234" typed,
                // password "abcde" keeps next disabled until a sixth character.
                if (s.length() >= 6 && !TextUtils.isEmpty(captchaStr)) {
                    btnNext.setClickable(true);
                    btnNext.setBackgroundResource(R.drawable.testbutton);
                } else {
                    btnNext.setClickable(false);
                    btnNext.setBackgroundResource(R.drawable.button_dis);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class CaptchaTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text typed before a code reply arrives is not recorded; captchaStr takes the field's
            // content only at its next change after the reply.
            if (captcha != null && captcha.length >= 1) {
                captchaStr = s.toString();
                if (s.length() > 0 && passwordStr.length() >= 6) {
                    btnNext.setClickable(true);
                    btnNext.setBackgroundResource(R.drawable.testbutton);
                } else {
                    btnNext.setClickable(false);
                    btnNext.setBackgroundResource(R.drawable.button_dis);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Exactly 11 characters enables the request, counting any character, spaces included;
            // the number is trimmed only when sent.
            if (s.length() == 11) {
                btnCaptcha.setClickable(true);
                btnCaptcha.setBackgroundResource(R.drawable.testbutton);
            } else {
                btnCaptcha.setClickable(false);
                btnCaptcha.setBackgroundResource(R.drawable.button_dis);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
