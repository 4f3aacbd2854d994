/*
 * Edits one profile attribute per instance, chosen by a string resource id passed through
 * newInstance: birthday, ID number, real name or gender. onCreateView shows either the text field
 * (animator child 0) or the gender spinner (child 1). Saving writes birthday and gender into the
 * application UserVO, calls the host's onUserInfoSaved and pops the back stack. ID number and real
 * name are only stored in realInfo. onRealInfoUpdated is called only from onRequestComplete, when
 * a UserRealInfoVO response arrives. The host activity must implement OnInfoUpdListener, or
 * attaching throws.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.ui.DatePickerFragment;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.model.UserRealInfoVO;
import com.welneto.maomaomerchant.model.UserVO;
import com.welneto.maomaomerchant.util.DateUtil;
import com.welneto.maomaomerchant.util.Utils;

import java.util.Arrays;
import java.util.List;

public class UserInfoEditFragment extends LoggingFragment implements DatePickerFragment.DatePickedListener {

    /**
     * String resource id of the edited field. Without arguments it stays 0, so the layout switch
     * does nothing and save delegates to super.
     */
    private int itemId;

    /**
     * Host activity, set on attach and cleared on detach.
     */
    private OnInfoUpdListener listener;

    /**
     * Captured in the constructor from the application.
     */
    private UserVO user;

    private EditText inputField;
    /**
     * Assigned only for the gender field.
     */
    private Spinner genderSpinner;

    /**
     * Taken from the arguments. If still null, it is created empty on the first options-menu
     * selection.
     */
    private UserRealInfoVO realInfo;

    public UserInfoEditFragment() {
        user = MaoMaoApplication.getInstance().getUserVO();
    }

    /**
     * Packs the field id and the current real-name data into arguments, which onCreate reads back.
     */
    public static UserInfoEditFragment newInstance(int resId, UserRealInfoVO userRealInfo) {
        UserInfoEditFragment fragment = new UserInfoEditFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", resId);
        args.putSerializable("user_real_info", userRealInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDatePicked(String date, int tag) {
        String newDate = DateUtil.formatDate(DateUtil.parseDate(date, "yyyy-MM-dd"),
                "yyyyMMdd HH:mm:ss");
        inputField.setText(date);
        user.setBirthday(newDate);
        // Writes both the captured user and whatever the application holds now. These differ if
        // setUserVO replaced the user after this fragment was built.
        MaoMaoApplication.getInstance().getUserVO().setBirthday(newDate);
    }

    @Override
    public void onRequestComplete(boolean isSuccess, Object response, ErrorInfo errInfo) {
        super.onRequestComplete(isSuccess, response, errInfo);
        if (isSuccess && response instanceof UserRealInfoVO) {
            listener.onRealInfoUpdated((UserRealInfoVO) response);
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the inherited activity field after the base call. A host that does not implement
        // the interface fails immediately with a readable message.
        super.onAttach(activity);
        try {
            listener = (OnInfoUpdListener) this.activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.activity.toString() + " must implement OnInfoUpdListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        // On newer platform levels this overload also reaches onAttach(Activity), so the same cast
        // may run twice with the same result.
        super.onAttach(context);
        try {
            listener = (OnInfoUpdListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInfoUpdListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            itemId = getArguments().getInt("item_id");
            realInfo = (UserRealInfoVO) getArguments().getSerializable("user_real_info");
        }
    }

    /**
     * Save (order 50) and clear (order 51) are always shown in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.menuitem_save_userinfo, 50, R.string.title_action_save)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.menuitem_clear_userinfo, 51, R.string.title_action_clear)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_user_info_crud, container, false);
        final ViewAnimator va = (ViewAnimator)rootView.findViewById(R.id.view_animator_user_info);
        inputField = (EditText) rootView.findViewById(R.id.edittxt_user_info_text);
        switch (itemId) {
            case R.string.user_birthday : {
                inputField.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        final DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(0);
                        datePickerFragment.setOnDateSetListener(UserInfoEditFragment.this);
                        datePickerFragment.show(getFragmentManager(), "datePicker");
                    }
                });
                // Removing the key listener blocks typing, so the birthday changes only through
                // the date picker.
                inputField.setKeyListener(null);
                // Converts the stored date-time to yyyy-MM-dd for display, matching the picker's
                // format.
                final String birthday = DateUtil.formatDate(DateUtil.parseDateTime(user.getBirthday()),
                        "yyyy-MM-dd");
                inputField.setText(birthday);
                va.setDisplayedChild(0);
                break;
            }
            case R.string.user_id_num : {
                inputField.setText(realInfo == null ? "" : realInfo.getIdNum());
                va.setDisplayedChild(0);
                break;
            }
            case R.string.user_real_name : {
                inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                inputField.setText(realInfo == null ? "" : realInfo.getRealName());
                // Real names are capped at 20 characters.
                inputField.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(20),
                });

                va.setDisplayedChild(0);
                break;
            }

            case R.string.user_gender : {
                genderSpinner = (Spinner) rootView.findViewById(R.id.spinner_user_info_chooser);
                String[] arr = getResources().getStringArray(R.array.gender_type);
                final List<String> genderList = Arrays.asList(arr);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, genderList);
                genderSpinner.setAdapter(adapter);
                final String gender = user.getGender();
                // The mapping is "male" to 1, "female" to 2, anything else or null to 0. It must
                // match the gender_type array order and the reverse mapping used on save.
                genderSpinner.setSelection("male".equals(gender) ? 1 : "female".equals(gender) ? 2 : 0);
                va.setDisplayedChild(1);
                break;
            }

            default : {

            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The keyboard is hidden before any action, including clear.
        Utils.hideKeyboard(activity);

        final int id = item.getItemId();

        final String content = inputField.getText().toString();
        final UserVO user = MaoMaoApplication.getInstance().getUserVO();
        // This runs for every menu item, so even clear creates an empty realInfo.
        if (realInfo == null)
            realInfo = new UserRealInfoVO();
        switch (id) {
            case R.id.menuitem_save_userinfo : {
                switch (itemId) {
                    case R.string.user_birthday : {
                        break;
                    }
                    case R.string.user_id_num : {
                        // A non-digit ID keeps the editor open with a toast and stores nothing.
                        if (!Utils.isDigitsOnly(content)) {
                            Toast.makeText(activity, R.string.toast_id_num_format_incorrect, Toast.LENGTH_SHORT).show();
                            result = true;
                            return result;
                        } else {
                            realInfo.setIdNum(content);
                            break;
                        }
                    }
                    case R.string.user_real_name : {
                        realInfo.setRealName(content);
                        break;
                    }
                    case R.string.user_gender : {
                            final int pos = genderSpinner.getSelectedItemPosition();
                            final String gender;
                            if (pos == 1)
                                gender = "male";
                            else if (pos == 2)
                                gender = "female";
                            else
                                gender = null;

                            // Position 0 stores null, clearing the gender.
                            user.setGender(gender);

                        break;
                    }
                    default : {
                        result = super.onOptionsItemSelected(item);
                        return result;
                    }
                }

                // The birthday was already written in onDatePicked, so saving it only commits the
                // user and closes. ID number and real name stay open here.
                if ((itemId == R.string.user_birthday) || (itemId == R.string.user_gender)) {
                    MaoMaoApplication.getInstance().setUserVO(user);
                    listener.onUserInfoSaved();
                    getFragmentManager().popBackStackImmediate();
                }
                break;
            }
            case R.id.menuitem_clear_userinfo : {
                // Empties only the text field. The spinner and the stored values are unchanged.
                inputField.setText("");
                break;
            }
            default : result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Host callbacks: one for a server-confirmed real-info result, one after a local birthday or
     * gender save.
     */
    public interface OnInfoUpdListener {
        void onRealInfoUpdated(UserRealInfoVO result);
        void onUserInfoSaved();
    }

}
