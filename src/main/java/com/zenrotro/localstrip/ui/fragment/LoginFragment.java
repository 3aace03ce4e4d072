/*
 * Runs in one of two modes chosen by whether the fragment has arguments: with none it logs in over
 * the network and closes the host activity on success, and with a title argument it checks the
 * typed phone and password against the ones stored in LocalsTrip and then moves on to the
 * phone-change step. The login button starts disabled, and PhoneTextWatcher enables it only while
 * the phone field holds exactly 11 characters. onActivityCreated, onCreateOptionsMenu and onClick
 * each re-read getArguments() to pick the mode, so the mode is fixed by how the fragment was
 * built. The forgotten-password link, the menu item and a successful verification each replace the
 * activity_login_fragment container with a SignUpFragment and push the change onto the back stack,
 * so Back returns here.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.util.HttpUtils;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key written by newInstance; only its presence is tested to choose the mode, and its
     * value is used only as the action bar title.
     */
    private static final String ARG_TITLE = "title";

    private View contentView;
    private EditText inputPhone;
    private EditText inputPassword;
    private Button loginBtn;

    /**
     * Always attaches a Bundle, even when title is null, so an instance built here runs in
     * verification mode; the no-argument constructor leaves arguments null and gives login mode.
     */
    public static LoginFragment newInstance(String title) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the register item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_login, container, false);

        inputPhone = (EditText) contentView.findViewById(R.id.fragment_login_phone);
        inputPhone.addTextChangedListener(new PhoneTextWatcher());
        inputPassword = (EditText) contentView.findViewById(R.id.fragment_login_password);
        loginBtn = (Button) contentView.findViewById(R.id.fragment_login_login_btn);
        loginBtn.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a click listener makes the view
        // clickable again; PhoneTextWatcher later switches clickability and background together.
        loginBtn.setClickable(false);
        loginBtn.setBackgroundResource(R.drawable.button_dis);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Login mode: shows the forgotten-password link and prefills the stored phone; setText
        // fires PhoneTextWatcher, so a stored 11-character phone enables the button at once. This
        // runs after onCreateView, so contentView and inputPhone already exist.
        if (getArguments() == null) {
            getActivity().getActionBar().setTitle(R.string.title_login_fragment);
            contentView.findViewById(R.id.fragment_login_get_password).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fragment_login_get_password).setOnClickListener(this);

            if (!TextUtils.isEmpty(LocalsTrip.getPhone())) {
                inputPhone.setText(LocalsTrip.getPhone().toString());
            }
        } else {
            // Verification mode: the phone field is not prefilled, so the button stays disabled
            // until the user types 11 characters.
            getActivity().getActionBar().setTitle(getArguments().getString(ARG_TITLE));
            loginBtn.setText("验证");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //登录界面右上角menu
        if (getArguments() == null) {
            // The register menu is inflated only in login mode, so action_settings can only be
            // selected there.
            inflater.inflate(R.menu.login, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opens registration in the same container; returning true stops further handling of
            // the item.
            case R.id.action_settings:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_login_fragment, SignUpFragment.newInstance(SignUpFragment.TYPE_REGISTER))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_get_password:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_login_fragment, SignUpFragment.newInstance(SignUpFragment.TYPE_PASSWORD))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.fragment_login_login_btn:
                // Example: a 10-character phone reaches the "请输入手机号" toast, and an 11-character
                // phone with a 5-character password reaches the "请输入密码" toast.
                if (inputPhone.getText().length() == 11 && !TextUtils.isEmpty(inputPhone.getText())) {
                    if (inputPassword.getText().length() >= 6 && !TextUtils.isEmpty(inputPassword.getText())) {
                        if (getArguments() == null) {

                            // The network login runs off the main thread. onPostExecute runs back
                            // on it, possibly after the fragment has been detached, hence the
                            // getActivity() checks before finishing or telling of a failure.
                            new AsyncTask<String, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(String... params) {

                                    // params[0] is the phone and params[1] the password, in the
                                    // order passed to execute below.
                                    return HttpUtils.login(params[0], params[1]);
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {

                                    if (aBoolean) {
                                        if (getActivity() != null) {
                                            // A successful login closes the whole host activity
                                            // rather than this fragment alone.
                                            getActivity().finish();
                                        }
                                    } else if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "登陆失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }.execute(inputPhone.getText().toString(), inputPassword.getText().toString());

                        } else {
                            // Verification is local only, comparing both fields with the values
                            // LocalsTrip holds; on a match the user goes on to the TYPE_PHONE
                            // step.
                            if (LocalsTrip.getPhone().equals(inputPhone.getText().toString()) && LocalsTrip.getPassword().equals(inputPassword.getText().toString())) {
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.activity_login_fragment, SignUpFragment.newInstance(SignUpFragment.TYPE_PHONE))
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .addToBackStack(null)
                                        .commit();
                            } else {
                                Toast.makeText(getActivity(), "原账户验证错误", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Tracks only the phone field and only its length; the content is not checked for digits.
     */
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Example: typing the 11th character enables the button, and typing a 12th or deleting
            // one disables it again.
            if (s.length() == 11) {
                loginBtn.setClickable(true);
                loginBtn.setBackgroundResource(R.drawable.testbutton);
            } else {
                loginBtn.setClickable(false);
                loginBtn.setBackgroundResource(R.drawable.button_dis);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
