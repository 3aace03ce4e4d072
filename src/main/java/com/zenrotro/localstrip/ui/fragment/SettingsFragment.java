/*
 * Settings screen: two switches show and write the sound and shake flags kept in LocalsTrip, and
 * the other rows open the trip page, help texts, bug reporting, the account screen or logout. Each
 * switch gets its listener before setChecked loads the stored value, so loading writes that value
 * straight back. Tapping a whole row toggles its switch through setSound or setShake. The account
 * and logout rows are shown or hidden in onResume, so they follow the login state each time the
 * screen returns; bug reporting also needs a login and otherwise opens LoginActivity.
 */
package com.zenrotro.localstrip.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zenrotro.localstrip.LocalsTrip;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.ui.AccountActivity;
import com.zenrotro.localstrip.ui.InputActivity;
import com.zenrotro.localstrip.ui.LoginActivity;
import com.zenrotro.localstrip.ui.TextActivity;
import com.zenrotro.localstrip.ui.WebActivity;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private View contentView;
    private Switch soundBtn;
    private Switch shakeBtn;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_settings, container, false);

        contentView.findViewById(R.id.fragment_settings_trip).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_settings_agreement).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_settings_bug).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_settings_about).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_settings_sound_layout).setOnClickListener(this);
        contentView.findViewById(R.id.fragment_settings_shake_layout).setOnClickListener(this);

        soundBtn = (Switch) contentView.findViewById(R.id.fragment_settings_btn_sound);
        // setChecked calls this listener only when the state actually changes, so loading the
        // stored value at most writes the same value back.
        soundBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalsTrip.setSound(isChecked);
            }
        });
        soundBtn.setChecked(LocalsTrip.isSound());

        shakeBtn = (Switch) contentView.findViewById(R.id.fragment_settings_btn_shake);
        shakeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalsTrip.setShake(isChecked);
            }
        });
        shakeBtn.setChecked(LocalsTrip.isShake());

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on each resume, not once at creation, so logging in from LoginActivity and
        // coming back shows the account and logout rows.
        if (LocalsTrip.isLogin()) {
            contentView.findViewById(R.id.fragment_settings_account).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fragment_settings_account).setOnClickListener(this);
            contentView.findViewById(R.id.fragment_settings_logout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fragment_settings_logout).setOnClickListener(this);
        } else {
            // Hidden rows get no listener here; a GONE view cannot be clicked, so an older
            // listener has no effect.
            contentView.findViewById(R.id.fragment_settings_account).setVisibility(View.GONE);
            contentView.findViewById(R.id.fragment_settings_logout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_settings_account:
                getActivity().startActivity(new Intent(getActivity(), AccountActivity.class));
                // The slide animation must be set right after startActivity for it to apply to
                // that transition.
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.fragment_settings_trip:
                getActivity().startActivity(new Intent(getActivity(), WebActivity.class));
                break;

            // A tap on the row toggles the same switch that the switch itself controls.
            case R.id.fragment_settings_sound_layout:
                setSound();
                break;

            case R.id.fragment_settings_shake_layout:
                setShake();
                break;

            case R.id.fragment_settings_agreement:
                startActivity(new Intent(getActivity(), TextActivity.class).putExtra("type", TextActivity.TYPE_AGREEMENT));
                break;

            case R.id.fragment_settings_bug:

                // Without a login, the user is sent to log in instead of to the bug report form.
                if (LocalsTrip.isLogin()) {
                    getActivity().startActivity(new Intent(getActivity(), InputActivity.class).putExtra("type", InputActivity.TYPE_BUG));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.fragment_settings_about:
                startActivity(new Intent(getActivity(), TextActivity.class).putExtra("type", TextActivity.TYPE_ABOUT));
                break;

            case R.id.fragment_settings_logout:

                // Login state is cleared before LoginActivity opens; this screen stays underneath,
                // and its next onResume hides the account and logout rows.
                LocalsTrip.setLogout();
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;

            default:
                break;
        }
    }

    /**
     * Flips the sound switch and the stored flag together. Example: from checked,
     * setChecked(false) fires the listener, which stores false, and the next line stores false
     * again, leaving the stored value matching the switch.
     */
    private void setSound() {

        if (soundBtn.isChecked()) {
            soundBtn.setChecked(false);
            LocalsTrip.setSound(false);
        } else {
            soundBtn.setChecked(true);
            LocalsTrip.setSound(true);
        }
    }

    /**
     * Same as setSound, for the shake switch and the shake flag in LocalsTrip.
     */
    private void setShake() {

        if (shakeBtn.isChecked()) {
            shakeBtn.setChecked(false);
            LocalsTrip.setShake(false);
        } else {
            shakeBtn.setChecked(true);
            LocalsTrip.setShake(true);
        }
    }
}
