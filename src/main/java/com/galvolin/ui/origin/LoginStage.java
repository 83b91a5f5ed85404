/*
 * Drives the account login screen. onCreateView inflates the layout, wraps the username and
 * password edits in InputFieldController objects and wires the buttons, so those fields are set
 * before any click handler reads them. The login button trims and validates both fields, then
 * sends a LoginRequest whose success reports to GalvolinController and closes with
 * finishLogin(false); guest login follows the same path through GuestLoginRequest. Saved usernames
 * from the user session pre-fill the first field and feed a drop-down PopupWindow, built on first
 * open, whose rows pick or delete an entry. The close and return icons and the verify hook end
 * with finishLogin(true).
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.GuestLoginRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.ui.views.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.ArrayList;

public class LoginStage extends LoginBaseFragment {

    /**
     * Inflated layout from onCreateView; showUsernameHistory looks up the username box in it for
     * both the popup width and the anchor.
     */
    private View rootView;
    /**
     * Built together with the popup on its first open; the row clear handlers call
     * notifyDataSetChanged on it, and onDestroy drops it.
     */
    private HistoryAdapter historyAdapter;
    private EditText passwordEdit;
    /**
     * Null until the history box is first tapped, then created once and reused; onDestroy sets it
     * back to null.
     */
    private PopupWindow usernamePopup;
    private FrameLayout usernameHistoryBox;
    private ImageView usernameHistoryButton;
    private ImageView eyeButton;

    private InputFieldController usernameField;
    private InputFieldController passwordField;

    /**
     * Flipped by each eye tap. It starts false, so the first tap takes the else branch, masks the
     * text with PasswordTransformationMethod and sets the flag to true.
     */
    private Boolean passwordVisible = false;

    /**
     * Lists saved usernames in the popup. It keeps the list reference it is given, so removals
     * made here act on the very list that onCreateView captured.
     */
    class HistoryAdapter extends BaseAdapter {

        ArrayList<String> items = new ArrayList<String>();

        public HistoryAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift down after a removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are inflated and looked up only for a new row; a recycled convertView
            // already carries its ViewHolder in its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(LoginStage.this.getActivity())
                        .inflate(TR.layout.gg_username_history_listview_item, null);
                holder.label = (TextView) convertView.findViewById(TR.id.gg_tv_username);
                holder.clearButton = (ImageView) convertView.findViewById(TR.id.gg_iv_name_clear);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set again on every bind because they capture this row's position; a
            // recycled view that showed row 0 and now shows row 2 must act on entry 2.
            holder.label.setText(items.get(position));
            holder.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Choosing an entry copies it into the username field and closes the popup.
                    usernameField.setText(items.get(position));
                    LoginStage.this.dismissPopup();
                }
            });

            holder.clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the name from the user session first, then from the adapter's list
                    // by position, then refreshes so the remaining rows rebind with their new
                    // positions.
                    GalvolinController.getInstance().getUserSession()
                            .removeHistoryUserName(items.get(position));
                    items.remove(position);
                    historyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            TextView label;
            ImageView clearButton;
        }
    }

    /**
     * Shows the history drop-down under the username box. The popup, adapter and width are set up
     * only on the first call, so a later call shows the same adapter and its argument is not used
     * again.
     */
    private void showUsernameHistory(ArrayList<String> usernames) {
        if(usernamePopup == null) {
            View popupView = getActivity().getLayoutInflater().inflate(
                    TR.layout.gg_usernames_history_popwindow, null);
            historyAdapter = new HistoryAdapter(usernames);
            ListView listView = (ListView) popupView.findViewById(TR.id.gg_lv_usernames);
            listView.setAdapter(historyAdapter);

            Debug.d("LoginStage", "size = " + historyAdapter.getCount());

            // The popup takes the username box's width as it is when the popup is first built.
            int width = rootView.findViewById(TR.id.gg_box_username).getWidth();
            Debug.d("LoginStage", "width = " + width);

            // The last argument makes the popup focusable; it also closes when touched outside.
            usernamePopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            usernamePopup.setOutsideTouchable(true);
            usernamePopup.setBackgroundDrawable(null);

            // However the popup closes, the history icon returns to its expand image; the box's
            // click handler sets the close image just before showing.
            usernamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    usernameHistoryButton
                            .setBackgroundResource(TR.drawable.gg_ui_btn_username_history_expand);
                }
            });
        }
        usernamePopup.showAsDropDown(rootView.findViewById(TR.id.gg_box_username));
    }

    /**
     * Both fields are trimmed, then checked in order; the first failing one gets its error icon
     * and no request is sent. For example, a username that passes with a password that fails marks
     * only the password field.
     */
    private void attemptLogin() {
        final String username = usernameField.getText().trim().toString();
        final String password = passwordField.getText().trim().toString();

        if (!validateAccount(username)) {
            usernameField.showErrorIcon();
            return;
        }

        if (!validatePassword(password)) {
            passwordField.showErrorIcon();
            return;
        }

        new LoginRequest(username, password) {

            @Override
            protected void onLoginSuccess(String mobile, String username, String password,
                                          String userId, String displayName, String loginToken) {

                // The controller is told of the login before the stage closes; success paths pass
                // false to finishLogin, while the close and return icons pass true.
                GalvolinController.getInstance().notifyNormalLoginSuccess(mobile, username,
                        password, userId, displayName, loginToken);

                finishLogin(false);
            }

            @Override
            protected void onLoginFailed(int code, String reason) {
                // The reason from the failed request goes straight to showErrorAndReturn.
                showErrorAndReturn(reason);
            }
        }.connect();
    }

    /**
     * Reached only from a row tap, and rows exist only once showUsernameHistory has built the
     * popup, so usernamePopup is set here.
     */
    private void dismissPopup() {
        usernamePopup.dismiss();
    }

    private void guestLogin() {
        new GuestLoginRequest() {

            @Override
            protected void onGuestLoggedIn(String userId, String loginToken, String displayName,
                                           boolean isNewUser) {

                // A newly created guest is first reported as a registration with null details,
                // then as a guest login.
                if (isNewUser)
                    GalvolinController.getInstance().notifyRegisterSuccess(null, null,
                            null);
                GalvolinController.getInstance().notifyGuestLoginSuccess(userId, loginToken,
                        displayName);

                finishLogin(false);
            }

            @Override
            protected void onGuestFailed(int code, String reason) {
                showErrorAndReturn(reason);
            }
        }.connect();
    }

    /**
     * Ends the flow the same way as the close and return icons, with finishLogin(true).
     */
    @Override
    protected void onVerifyHook() {
        finishLogin(true);
    }

    @Override
    protected void onResetHook() {
        usernameField.setText("");
        passwordField.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.i("LoginStage", "onCreateView");
        rootView = inflater.inflate(TR.layout.gg_login_stage, null);

        rootView.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishLogin(true);
            }
        });

        rootView.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishLogin(true);
            }
        });

        passwordEdit = (EditText) rootView.findViewById(TR.id.gg_et_password);

        rootView.findViewById(TR.id.gg_btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        rootView.findViewById(TR.id.gg_btn_guest_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guestLogin();
            }
        });

        rootView.findViewById(TR.id.gg_btn_fast_registration).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((OriginalLoginActivity) getActivity()).showRegisterByPhoneStage();
                    }
                });

        rootView.findViewById(TR.id.gg_btn_forget_password).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((OriginalLoginActivity) getActivity()).showCheckPhoneStage();
                    }
                });

        // Each controller pairs an edit with its clear and alert icons; attemptLogin reads text
        // through them and calls showErrorIcon on them.
        usernameField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_username),
                (ImageView) rootView.findViewById(TR.id.gg_iv_username_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_username_alert));

        passwordField = new InputFieldController((EditText) rootView.findViewById(TR.id.gg_et_password),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_clear),
                (ImageView) rootView.findViewById(TR.id.gg_iv_password_alert));

        usernameHistoryButton = (ImageView) rootView.findViewById(TR.id.gg_iv_username_history);
        // Whether any saved usernames exist decides if the history box is shown at all; with none,
        // the box is hidden and the popup can't be opened.
        final ArrayList<String> usernames = GalvolinController.getInstance().getUserSession().getHistoryUserNames();
        usernameHistoryBox = (FrameLayout) rootView.findViewById(TR.id.gg_box_username_history);
        if (usernames.size() > 0) {
            usernameHistoryBox.setVisibility(View.VISIBLE);
            usernameHistoryBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    usernameHistoryButton
                            .setBackgroundResource(TR.drawable.gg_ui_btn_username_history_close);
                    showUsernameHistory(usernames);
                }
            });
            // The first saved name pre-fills the username field, unless that entry is null.
            if (usernames.get(0) != null) {
                usernameField.setText(usernames.get(0));
            }
        } else {
            usernameHistoryBox.setVisibility(View.GONE);
        }

        eyeButton = (ImageView) rootView.findViewById(TR.id.gg_iv_eye);
        eyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    // Only the icon change is posted to the main thread; the transformation is
                    // applied directly inside the click handler.
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye);
                        }
                    });
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            eyeButton.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                        }
                    });
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordVisible = !passwordVisible;

            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        Debug.i("LoginStage", "onDestroy");
        // With these cleared, the next history tap on a newly created view builds a fresh popup
        // and adapter.
        historyAdapter = null;
        usernamePopup = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Debug.i("LoginStage", "onDetach");
        super.onDetach();
    }

}
