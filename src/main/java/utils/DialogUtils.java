/*
 * Builds and shows the app's modal dialogs: text-input forms, a PIN entry, wheel pickers and a
 * confirm prompt. Each one reports the user's choice through a DialogCallBack. Each builder
 * inflates a layout, wires its cancel and commit views, sizes the window from the display width
 * and shows the dialog; most also return it so the caller can close it later. Any exception during
 * construction is caught and logged under the tag gw instead of propagating. The wheel pickers
 * share the static selection field: each resets it when opened, its wheel listeners rewrite it and
 * its confirm button reads it back, so only one wheel dialog should be open at a time.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalia.app.sygonix.widget.ArrayWheelAdapter;
import com.fentalia.app.sygonix.widget.NumericWheelAdapter;
import com.fentalia.app.sygonix.widget.OnWheelChangedListener;
import com.fentalia.app.sygonix.widget.WheelView;
import com.ixralin.app.Util.ToastUtil;

import com.fentalia.app.sygonix.R;

public class DialogUtils {
    /**
     * Holds the current wheel choice as text. For showOneWheelDialog it is a decimal index string;
     * for the two-wheel dialogs it is an HH:mm string. Because it is static, it outlives the
     * dialogs and is overwritten by whichever wheel dialog was opened or scrolled last.
     */
    public static String selection;
    /**
     * 输入信息弹出框
     */
    public static void inputDialog(String textInput, Context context, final DialogCallBack<String> callBack) {
        // Shows an AlertDialog prefilled with textInput. Confirm passes the edited text and cancel
        // passes null, and the AlertDialog closes itself after either button. textInput must be
        // non-null, because its length places the cursor; a null throws and ends only in the log
        // line below.
        try {
            AlertDialog.Builder builder;
            // The two-argument Builder constructor that takes a theme exists only from Honeycomb
            // (API 11) on, so older devices fall back to the default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(context, R.style.transparentDialog);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            View inputV = LayoutInflater.from(context).inflate(R.layout.dialog_config_input, null);
            final EditText editText = (EditText) inputV.findViewById(R.id.input_edt);
            editText.setText(textInput);
            // Puts the cursor after the prefilled text, so typing appends to it instead of
            // inserting at the start.
            editText.setSelection(textInput.length());
            builder.setView(inputV);
            // Together with setCanceledOnTouchOutside(false), back and outside taps do nothing, so
            // the dialog ends only through a button and a non-null callback always hears which
            // one.
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // callBack may be null; the entered text is then simply dropped.
                            if (callBack != null)
                                callBack.onPositiveButton(editText.getText().toString());
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (callBack != null)
                                callBack.onNegativeButton(null);
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            Log.e("gw", "simpleDialog:activity is not running!");
        }
    }

    /**
     * Shows a centered, cancelable rename dialog whose title is always the bluetooth-name string;
     * the title parameter only becomes the input hint. Confirm trims the input. Empty input shows
     * a message and keeps the dialog open; otherwise the callback receives the trimmed text and
     * the dialog is cancelled. The cancel button and back close it without any callback. Returns
     * the dialog, or null if it has no window or construction threw.
     */
    public static Dialog showInputBluetoothDialog(final Activity context, String title, final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_input_room, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            TextView titleV = view.findViewById(R.id.title_tv);
            final EditText inputText = view.findViewById(R.id.hint_text);
            TextView cancel = view.findViewById(R.id.btn_cancel);
            TextView commit = view.findViewById(R.id.btn_commit);
            titleV.setText(context.getString(R.string.modify_bluetooth_name));
            inputText.setHint(title);
            Window window = dialog.getWindow();
            // Without a window the dialog cannot be positioned or sized, so it is never shown and
            // null is returned; callers must handle that null.
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            // The width is 80% of the screen width in pixels. For example, a 1080 px wide screen
            // gives (int)(0.8 * 1080) = 864 px.
            wl.width = (int) (0.8 * dm.widthPixels);
            window.setAttributes(wl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() closes the dialog without touching the callback, so the caller
                    // learns of a cancel only through its own listeners on the returned Dialog.
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Surrounding whitespace is trimmed first, so an entry of only spaces counts
                    // as empty and is rejected.
                    String data = inputText.getText().toString().trim();
                    if (TextUtils.isEmpty(data)) {
                        // The input_is_empty string goes to ToastUtil.showShort and the early
                        // return keeps the dialog open for correction.
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                        return;
                    }
                    if (callBack != null) {
                        callBack.onPositiveButton(data);
                    }
                    // The dialog closes only after a non-empty value has been handed to the
                    // callback.
                    dialog.cancel();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Same flow and layout as showInputBluetoothDialog, except that the layout's own title text is
     * left untouched and title only sets the input hint.
     */
    public static Dialog showInputRoomDialog(final Activity context, String title, final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_input_room, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText inputText = (EditText) view.findViewById(R.id.hint_text);
            TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.btn_commit);
            inputText.setHint(title);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Same 80% width rule as the other centered input dialogs.
            wl.width = (int) (0.8 * dm.widthPixels);
            window.setAttributes(wl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = inputText.getText().toString().trim();
                    if (TextUtils.isEmpty(data)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                        return;
                    }
                    if (callBack != null) {
                        callBack.onPositiveButton(data);
                    }
                    // A rejected empty entry never reaches this line, so the dialog stays open
                    // until valid text is confirmed or cancel is pressed.
                    dialog.cancel();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Uses the dialog_input layout with the same centering, sizing and empty-input check as the
     * other input dialogs. A non-empty confirm only calls the callback and leaves the dialog open.
     * The caller closes it through the returned Dialog, or the user does so with cancel or back.
     */
    public static Dialog showInputDialog(final Activity context, String title, final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_input, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText inputText = (EditText) view.findViewById(R.id.edit_text);
            TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.btn_commit);
            inputText.setHint(title);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = (int) (0.8 * dm.widthPixels);
            window.setAttributes(wl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = inputText.getText().toString().trim();
                    // Empty trimmed input shows the message and skips the callback; there is no
                    // close call on either branch.
                    if (TextUtils.isEmpty(data)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                    } else if (callBack != null) {
                        callBack.onPositiveButton(data);
                    }
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Same as showInputRoomDialog but built on the dialog_add layout and read from edit_text. A
     * non-empty trimmed confirm calls back and then cancels the dialog.
     */
    public static Dialog showAddDialog(final Activity context, String title, final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_add, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            final EditText inputText = (EditText) view.findViewById(R.id.edit_text);
            TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.btn_commit);
            inputText.setHint(title);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = (int) (0.8 * dm.widthPixels);
            window.setAttributes(wl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = inputText.getText().toString().trim();
                    if (TextUtils.isEmpty(data)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                        return;
                    }
                    if (callBack != null) {
                        callBack.onPositiveButton(data);
                    }
                    dialog.cancel();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Shows a PIN entry titled with userString and hinted with hint. Unlike the input dialogs it
     * is not cancelable, so back does nothing and only the two buttons close it. Confirm still
     * requires non-empty trimmed input before calling back and closing.
     */
    public static Dialog showChangePinDialog(final Activity context, String userString, String hint, final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(R.layout.dialog_input_pin, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);

            TextView title = (TextView) view.findViewById(R.id.title_tv);
            title.setText(userString);
            final EditText editText = (EditText) view.findViewById(R.id.edit_text_pin);
            TextView cancel = (TextView) view.findViewById(R.id.btn_cancel_pin);
            TextView commit = (TextView) view.findViewById(R.id.btn_commit_pin);
            editText.setHint(hint);
            // Setting the input type in code overrides the layout's setting and offers a numeric
            // keyboard.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.CENTER);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = (int) (0.8 * dm.widthPixels);
            window.setAttributes(wl);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String data = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(data)) {
                        ToastUtil.showShort(context, context.getString(R.string.input_is_empty));
                        return;
                    }
                    if (callBack != null) {
                        callBack.onPositiveButton(data);
                    }
                    // The cancel button closes the dialog without a callback, just as in the text
                    // input dialogs.
                    dialog.cancel();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }


    /**
     * Bottom sheet with one cyclic wheel over values. callBack must be non-null, since both
     * buttons call it directly. Confirm passes the selected string; if the wheel was never moved,
     * the first entry is passed because selection starts at "0".
     */
    public static Dialog showOneWheelDialog(final Activity activity,
                                            final String[] values,
                                            final DialogCallBack<String> callBack) {
        try {
            View view = activity.getLayoutInflater().inflate(
                    R.layout.dialog_one_wheel, null);
            final Dialog dialog = new Dialog(activity, R.style.add_dialog);
            dialog.setContentView(view);
            // Back cancels this dialog silently, whereas the cancel button also calls
            // onNegativeButton.
            dialog.setCancelable(true);
            // Reset on every open so that a value left by an earlier two-wheel dialog, such as
            // "07:30", is not parsed as an index by the confirm button.
            selection = "0";
            // 创建ArrayWheelAdapter适配器
            ArrayWheelAdapter<String> valuesAdapter =
                    new ArrayWheelAdapter<String>(activity, values);

            final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
            TextView cancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.air_btn_commit);
            wheelView.setViewAdapter(valuesAdapter);
            wheelView.setCyclic(true);
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Stores the index as a decimal string, so item 3 becomes "3". It reads
                    // wheelView rather than the listener's newValue, but both refer to the same
                    // wheel here.
                    selection = wheelView.getCurrentItem() + "";
                }
            });
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            // Anchored to the bottom and stretched to the full screen width, unlike the centered
            // 80%-wide input dialogs.
            window.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = dm.widthPixels;
            window.setAttributes(wl);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onNegativeButton receives null, so the base DialogCallBack implementation
                    // dismisses nothing and cancel() does the closing.
                    callBack.onNegativeButton(null);
                    dialog.cancel();
                }
            });
            // For values {"Low","Mid","High"}, scrolling to the third entry leaves selection "2",
            // and confirm passes values[2] = "High".
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selection is parsed back into an index, so it must still hold the index
                    // written by this dialog's wheel.
                    callBack.onPositiveButton(values[Integer.valueOf(selection)]);
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Bottom time picker with an hour wheel and a minute wheel that share one listener. Confirm
     * passes selection as HH:mm, and cancel passes null to onNegativeButton. callBack must be
     * non-null, because both buttons call it directly. Returns the dialog, or null on a missing
     * window or an exception.
     */
    public static Dialog showTwoWheelDialog(final Activity context,
                                            final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(
                    R.layout.dialog_two_wheel, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // Starts at "00:00", which matches both wheels' item 0, so confirming without
            // scrolling still yields a time string.
            selection = "00:00";
            // 创建NumericWheelAdapter适配器
            NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
            NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 0, "%02d");

            final WheelView hourWheel = (WheelView) view.findViewById(R.id.wheelView1);
            final WheelView minuteWheel = (WheelView) view.findViewById(R.id.wheelView2);
            TextView cancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.air_btn_commit);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCyclic(true);
            // Both wheels are set to item 0 explicitly so their positions agree with the initial
            // selection.
            hourWheel.setCurrentItem(0);

            minuteWheel.setViewAdapter(minuteAdapter);
            minuteWheel.setCyclic(false);
            minuteWheel.setCurrentItem(0);
            // One listener serves both wheels and reads both current items, so selection is
            // rebuilt whole whichever wheel moved.
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int hour = hourWheel.getCurrentItem();
                    int minute = minuteWheel.getCurrentItem();
                    // %1$02d and %2$02d pad each item index to two digits, so hour 7 and minute 5
                    // give "07:05".
                    selection = String.format("%1$02d:%2$02d", hour, minute);
                }
            };
            hourWheel.addChangingListener(listener);
            minuteWheel.addChangingListener(listener);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            window.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = dm.widthPixels;
            window.setAttributes(wl);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.onNegativeButton(null);
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If selection is empty, the input_is_empty message is shown through
                    // MyToastUtil and the dialog closes without a callback; otherwise the callback
                    // gets the time string.
                    if (TextUtils.isEmpty(selection)) {
                        MyToastUtil.showToastShort(context, R.string.input_is_empty);
                        dialog.cancel();
                    } else {
                        callBack.onPositiveButton(selection);
                    }
                    // dismiss runs on both branches, so confirm always closes the dialog.
                    dialog.dismiss();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
            return null;
        }
    }

    /**
     * Like showTwoWheelDialog, but hours run 0 to 24 and minutes 0 to 50, both wheels are cyclic,
     * and nothing is returned. selection starts at "0", so confirming before either wheel moves
     * passes "0" rather than a time.
     */
    public static void showTwoWheelTimeDialog(final Activity context,
                                              final DialogCallBack<String> callBack) {
        try {
            View view = context.getLayoutInflater().inflate(
                    R.layout.dialog_two_wheel, null);
            final Dialog dialog = new Dialog(context, R.style.add_dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            selection = "0";
            // 创建NumericWheelAdapter适配器
            NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 24, "%02d");
            NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 50, "%02d");

            final WheelView hourWheel = (WheelView) view.findViewById(R.id.wheelView1);
            final WheelView minuteWheel = (WheelView) view.findViewById(R.id.wheelView2);
            TextView cancel = (TextView) view.findViewById(R.id.air_btn_cancel);
            TextView commit = (TextView) view.findViewById(R.id.air_btn_commit);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCyclic(true);
            hourWheel.setCurrentItem(0);

            minuteWheel.setViewAdapter(minuteAdapter);
            minuteWheel.setCyclic(true);
            minuteWheel.setCurrentItem(0);
            // Pads each part by hand instead of with String.format: hour 9 and minute 30 give
            // "09:30", and hour 12 and minute 5 give "12:05".
            OnWheelChangedListener listener = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    int hour = hourWheel.getCurrentItem();
                    String hourStr = String.valueOf(hour);
                    if (hour < 10) {
                        hourStr = "0" + hourStr;
                    }
                    int minute = minuteWheel.getCurrentItem();
                    String minuteStr = String.valueOf(minute);
                    if (minute < 10) {
                        minuteStr = "0" + minuteStr;
                    }
                    selection = hourStr + ":" + minuteStr;
                }
            };
            hourWheel.addChangingListener(listener);
            minuteWheel.addChangingListener(listener);
            Window window = dialog.getWindow();
            if (window == null) {
                // With no window the method returns silently; because it is void, the caller has
                // no dialog to close and no sign that nothing was shown.
                return;
            }
            window.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            // 以下这两句是为了保证按钮可以水平满屏
            wl.width = dm.widthPixels;
            window.setAttributes(wl);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in the other wheel dialogs, callBack is used without a null check, so a
                    // null callBack throws here on click, outside the try block.
                    callBack.onNegativeButton(null);
                    dialog.cancel();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(selection)) {
                        MyToastUtil.showToastShort(context, R.string.input_is_empty);
                        dialog.cancel();
                    } else {
                        callBack.onPositiveButton(selection);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("gw", "OneWheelDialog:activity is not running!");
        }
    }

    /**
     * Shows a titled, cancelable AlertDialog with message. Both buttons pass the DialogInterface
     * itself, so the base DialogCallBack methods also dismiss it unless an override skips the
     * super call. Back cancels without calling back, and outside taps are ignored. Returns the
     * AlertDialog, or null if building or showing threw.
     */
    public static Dialog confirmDialog(String message, Context context, final DialogCallBack callBack) {
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getString(R.string.remind));
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (callBack != null)
                                callBack.onPositiveButton(dialog);
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (callBack != null)
                                callBack.onNegativeButton(dialog);
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return alertDialog;
        } catch (Exception e) {
            Log.e("gw", "simpleDialog:activity is not running!");
        }
        return null;
    }

    /**
     * Base callback that callers subclass, overriding only the buttons they care about. The
     * defaults dismiss their argument only when it is a DialogInterface, which only confirmDialog
     * passes. The input and wheel dialogs pass a String or null, so for them the defaults do
     * nothing.
     */
    public static class DialogCallBack<T> {
        public void onPositiveButton(T t) {
            if (t instanceof DialogInterface) {
                ((DialogInterface) t).dismiss();
            }
        }

        public void onButton(Object dialog, int which) {

        }

        public void onNegativeButton(Object dialog) {
            if (dialog instanceof DialogInterface) {
                ((DialogInterface) dialog).dismiss();
            }
        }
    }
}
