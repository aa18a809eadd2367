/*
 * Runs a subscription purchase screen that gathers customer details, prices the chosen plan from
 * checkboxes, and pays through Razorpay Checkout. onCreate wires the views, reads a device id from
 * the launching intent and starts a PriceLoadTask for it. Submit validates the form and hands a
 * fixed-order String array to SubscriptionTask. Razorpay reports back through onPaymentSuccess,
 * which starts a second SubscriptionTask with the order, payment and signature, or through
 * onPaymentError. Static fields such as keyId, merchantName, submitInProgress and the availability
 * flags are shared across all instances and with the static helpers.
 */
package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.StringDecryptor;

public class Subscription extends AppCompatActivity implements PaymentResultWithDataListener {
    private static final String EMPTY = "";
    static String keyId;
    static String merchantName;
    static String paymentReference;
    /**
     * While this shared flag is true, the submit listener only shows a toast and sends nothing.
     */
    static boolean submitInProgress;
    static String paymentNote;
    static String customerEmail;
    static String customerPhone;
    /**
     * Together with yearAvailable and lifeAvailable, decides whether a plan checkbox is mandatory
     * and which paymentType is sent when only support is ticked.
     */
    static boolean supportAvailable;
    static boolean yearAvailable;
    static boolean lifeAvailable;
    Activity activity;
    /**
     * Set once in onCreate from GoogleApiAvailability and read by logError; it stays false if that
     * check throws, and Crashlytics reporting is then skipped.
     */
    private static boolean playServicesAvailable;
    Button clearButton;
    CheckBox yearCheckBox;
    CheckBox lifeCheckBox;
    CheckBox supportCheckBox;
    private EditText customerNameInput;
    private EditText cityInput;
    private EditText pincodeInput;
    private EditText stateInput;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText gstInput;
    private EditText amountInput;
    private EditText deviceInput;
    ProgressBar progressBar;
    /**
     * Prices summed by onCheckBoxbuttonClicked to fill amountInput; the constructor starts them at
     * 0.
     */
    float yearPrice;
    float lifePrice;
    float supportPrice;
    Button submitButton;
    Button requestButton, otpButton, reissueButton, reactivateButton;
    static String errorMessage, checkResponse, noticeTitle, noticeDetail;
    static boolean transferMode, ActivationYear, Less_30_days, otpvalidity;
    /**
     * The year and life handlers use these flags, not isChecked(), to decide whether a click turns
     * a plan on or off. Because they are static, their values outlive this instance.
     */
    private static boolean lifeChecked;
    private static boolean yearChecked;

    public Subscription(){
        // The 000.000 literal is just 0.0f, so all three prices start at zero.
        yearPrice=(float) 000.000;
        lifePrice=(float) 000.000;
        supportPrice=(float) 000.000;
        // Stays null until onCreate runs; onPaymentError and the task constructors rely on it
        // being set there.
        activity=null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.subscrip);
            try{
                // Play Services availability is checked on its own, so a failure here leaves the
                // flag false but does not stop the screen from loading.
                playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Subscription.this) == ConnectionResult.SUCCESS;
            }
            catch(Exception ignored) {}
            customerNameInput = (EditText)findViewById(R.id.cust_namb);
            phoneInput = (EditText)findViewById(R.id.phone_txt);
            emailInput = (EditText)findViewById(R.id.mail_txt);
            gstInput = (EditText)findViewById(R.id.GST_txt);
            stateInput = (EditText)findViewById(R.id.cust_state);
            cityInput = (EditText)findViewById(R.id.cust_city);
            pincodeInput = (EditText)findViewById(R.id.cust_pincode);
            amountInput = (EditText)findViewById(R.id.paidamt_txt);
            deviceInput = (EditText)findViewById(R.id.devcie_txt);
            // With no key listener, the device and amount fields cannot be typed into. Amount
            // changes only through the checkbox handler, and device only through the intent value.
            deviceInput.setKeyListener(null);
            amountInput.setKeyListener(null);
            yearCheckBox = (CheckBox)findViewById(R.id.CheckBox_year);
            lifeCheckBox = (CheckBox)findViewById(R.id.CheckBox_Life);
            supportCheckBox = (CheckBox)findViewById(R.id.CheckBox_support);

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.subscrip);
            // The progress bar is created in code and centred in the root RelativeLayout at
            // 100x100 px. It starts invisible, so whatever runs the tasks has to show it.
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
// Here we apply the LayoutParams
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(progressBar,params);

            progressBar.setProgressTintList(ColorStateList.valueOf(Color.RED));
            progressBar.setVisibility(View.INVISIBLE);

            yearCheckBox.setOnClickListener(this::onCheckBoxbuttonClicked);
            supportCheckBox.setOnClickListener(this::onCheckBoxbuttonClicked);
            lifeCheckBox.setOnClickListener(this::onCheckBoxbuttonClicked);

            submitButton=findViewById(R.id.button_Submit);
            clearButton=findViewById(R.id.button_Clr);
            // Preloads Checkout with the application context so that a later openCheckout call
            // starts faster.
            Checkout.preload(getApplicationContext());
            activity=this;
            // Both buttons start disabled, so their listeners below have no effect until something
            // enables them.
            clearButton.setEnabled(false);
            submitButton.setEnabled(false);
            // The device id comes from an intent extra. If the extra is missing, devId is null,
            // the field is cleared and no price loading starts.
            String devId=getIntent().getStringExtra(StringDecryptor.decrypt(""));
            deviceInput.setText(devId);
            if(devId!=null) {
                deviceInput.setText(devId);
            }
            try {
                // A device id of more than 5 characters (at least 6, the same minimum
                // isValidDeviceId uses) plus a working network starts the PriceLoadTask. The short
                // sleep after it blocks the UI thread for 100 ms.
                if (devId != null && devId.length() > 5 && isNetworkAvailable()) {
                    PriceLoadTask networkCheckTask = new PriceLoadTask(this, this, Subscription.this, devId);
                    networkCheckTask.execute();
                    Thread.sleep(100);
                }
            }
            catch(Exception ignored) {}
            // Clears the customer fields, the amount and all three checkboxes. It leaves the
            // device id alone and does not reset the static yearChecked and lifeChecked flags.
            clearButton.setOnClickListener(v -> {
                try{
                    customerNameInput.setText(EMPTY);
                    cityInput.setText(EMPTY);
                    pincodeInput.setText(EMPTY);
                    stateInput.setText(EMPTY);
                    phoneInput.setText(EMPTY);
                    emailInput.setText(EMPTY);
                    gstInput.setText(EMPTY);
                    amountInput.setText(EMPTY);
                    yearCheckBox.setChecked(false);
                    lifeCheckBox.setChecked(false);
                    supportCheckBox.setChecked(false);
                }
                catch(Exception e){
                    if(Debug.isDebuggerConnected()) {e.printStackTrace();}
                }
                finally{
                    System.gc();
                }
            });

            submitButton.setOnClickListener(v -> {
                try {
                    // The contact fields are cleared before anything else, so a rejected or failed
                    // submit never leaves the previous attempt's phone or email in them.
                    customerPhone = EMPTY;
                    customerEmail = EMPTY;
                    String custname = customerNameInput.getText().toString().trim();
                    String custcity = cityInput.getText().toString().trim();
                    String zipcode = pincodeInput.getText().toString().trim();
                    String custstate = stateInput.getText().toString().trim();
                    String custphone2 = phoneInput.getText().toString().trim();
                    String custmail2 = emailInput.getText().toString().trim();
                    String GST = gstInput.getText().toString().trim();
                    String amt = amountInput.getText().toString().trim();
                    String deviceId = deviceInput.getText().toString().trim();

                    if (submitInProgress) {
                        Toast toast = Toast.makeText(getApplicationContext(), StringDecryptor.decrypt(""), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Stops the submit only when name, city, pincode, state, phone and amount are
                    // all blank. If any one of them has text, it goes on to validateFields for the
                    // full per-field checks.
                    if (custname.equals(EMPTY) && custcity.equals(EMPTY) && zipcode.equals(EMPTY) && custstate.equals(EMPTY) && custphone2.equals(EMPTY) && amt.equals(EMPTY) && customerEmail.equals(EMPTY)) {
                        Toast toast = Toast.makeText(getApplicationContext(), StringDecryptor.decrypt(""), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // When year and life plans are on offer but support is not, one of the two
                    // plans must be ticked; support alone cannot be bought.
                    if (yearAvailable && lifeAvailable && !supportAvailable) {
                        if (!yearCheckBox.isChecked() && !lifeCheckBox.isChecked()) {
                            Toast toast = Toast.makeText(getApplicationContext(), StringDecryptor.decrypt(""), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }
                    }
                    // A non-empty GST number turns on the state, city and 6-character pincode
                    // checks inside validateFields.
                    boolean isGST = !GST.equals(EMPTY);
                    boolean isValid = validateFields(custname, custphone2, custmail2, deviceId, amt, custstate, custcity, zipcode, isGST);
                    if (isValid) {
                        if (isNetworkAvailable()) {
                            String txnType = StringDecryptor.decrypt("");
                            String merchantType = StringDecryptor.decrypt("");
                            customerPhone = custphone2;
                            customerEmail = custmail2;
                            // paymentType defaults to one of two constants, chosen by the year
                            // box. Ticking support swaps txnType. If no plan is ticked,
                            // paymentType is overridden: for example, with supportAvailable=true
                            // and lifeAvailable=true it takes the first override, and with
                            // yearAvailable=false, lifeAvailable=true and support unavailable it
                            // takes the second.
                            String paymentType = yearCheckBox.isChecked() ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("");
                            if (supportCheckBox.isChecked()) {
                                txnType = StringDecryptor.decrypt("");
                                if (!yearCheckBox.isChecked() && !lifeCheckBox.isChecked()) {
                                    if (supportAvailable && lifeAvailable) {
                                        paymentType = StringDecryptor.decrypt("");
                                    } else if (!yearAvailable && lifeAvailable) {
                                        paymentType = StringDecryptor.decrypt("");
                                    }
                                }
                            }

                            // Holds 37 entries: a leading constant, then constants alternating
                            // with form values, then two trailing constants. SubscriptionTask
                            // receives the array as built, so each value's position is part of the
                            // contract with it. Moving an entry changes what the task reads.
                            String[] paPay = {StringDecryptor.decrypt(""), StringDecryptor.decrypt(""), custname, StringDecryptor.decrypt(""), custphone2, StringDecryptor.decrypt(""), customerEmail, StringDecryptor.decrypt(""), custcity, StringDecryptor.decrypt(""), zipcode, StringDecryptor.decrypt(""), merchantType, StringDecryptor.decrypt(""), EMPTY, StringDecryptor.decrypt(""), custstate, StringDecryptor.decrypt(""), GST, StringDecryptor.decrypt(""), EMPTY, StringDecryptor.decrypt(""), deviceId, StringDecryptor.decrypt(""), paymentType, StringDecryptor.decrypt(""), txnType, StringDecryptor.decrypt(""), custname, StringDecryptor.decrypt(""), EMPTY, StringDecryptor.decrypt(""), merchantType, StringDecryptor.decrypt(""), amt, StringDecryptor.decrypt(""), StringDecryptor.decrypt("")};
                            SubscriptionTask paymentRequestTask = new SubscriptionTask(this, this, paPay);
                            paymentRequestTask.execute();
                        }
                        else {
                            Toast toast = Toast.makeText(getApplicationContext(), StringDecryptor.decrypt(""), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
                catch(Exception e){
                    logError(StringDecryptor.decrypt(""),e);
                }
            });
        }catch(Exception e){logError(StringDecryptor.decrypt(""),e);}
    }
    /**
     * Builds the Checkout options from four fixed key/value pairs, the amount and the name. It
     * nests the phone and mail into a prefill object and opens Razorpay on the given activity. The
     * result arrives in that activity's PaymentResultWithDataListener callbacks. A JSON or open
     * failure shows a toast with the exception message and is logged.
     */
    static void openCheckout(String mailId,String mobile,String payamt,String name,Activity activity){
        Checkout checkout = new Checkout();
        try {

            JSONObject options = new JSONObject();
            options.put(StringDecryptor.decrypt(""),StringDecryptor.decrypt(""));
            options.put(StringDecryptor.decrypt(""),StringDecryptor.decrypt(""));
            options.put(StringDecryptor.decrypt(""),StringDecryptor.decrypt(""));
            options.put(StringDecryptor.decrypt(""),StringDecryptor.decrypt(""));
            options.put(StringDecryptor.decrypt(""),payamt);
            options.put(StringDecryptor.decrypt(""),name);

            JSONObject prefill = new JSONObject();
            prefill.put(StringDecryptor.decrypt(""), mobile);
            prefill.put(StringDecryptor.decrypt(""),mailId);
            options.put(StringDecryptor.decrypt(""),prefill);

            checkout.open(activity, options);
        }
        catch(Exception e) {
            Toast.makeText(activity, new StringBuilder().insert(0, StringDecryptor.decrypt("")).append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            logError(StringDecryptor.decrypt(""),e);
        }
    }
    /**
     * Returns an empty span for null. From Android N on it uses FROM_HTML_MODE_LEGACY, and below
     * that the older single-argument fromHtml.
     */
    static Spanned toSpanned(String html) {
        if (html == null) {
            return new SpannableString(EMPTY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
    /**
     * Shows a non-cancelable dialog whose message is messagePrefix followed by messageSuffix; its
     * single button only dismisses it. Any failure while building or showing it is swallowed, with
     * a stack trace printed only when a debugger is attached.
     */
    public static void showDialog(String title, String messagePrefix, String messageSuffix, Context context) {
        try {
            String fullMessage = new StringBuilder().insert(0, messagePrefix).append(messageSuffix).toString();
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(fullMessage)
                    .setPositiveButton(StringDecryptor.decrypt(""), (dialog, id) -> dialog.cancel())
                    .show();
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Prints the stack trace only when a debugger is attached. It sends the message and exception
     * to Crashlytics only when the Play Services check in onCreate succeeded. Nothing it throws
     * reaches the caller.
     */
    static void logError(String message,Exception e){
        try {
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
            if(playServicesAvailable) {
                FirebaseCrashlytics.getInstance().log(message);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }catch(Exception ignored) {}
    }
    /**
     * Reads only the first child node and returns its text when it is Text or CDATA. For
     * <a>x<!--c-->y</a> it returns "x", while <a><b/>x</a> and an element with no children both
     * return the empty string.
     */
    static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if(child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return EMPTY;
    }
    /**
     * The pattern is compiled on every call and must match the whole string. A null email throws
     * inside the try, and the method returns false.
     */
    public static boolean isValidEmail(String email) {
        try {
            return Pattern.compile(StringDecryptor.decrypt("")).matcher(email).matches();
        }
        catch(Exception e) {
            if(Debug.isDebuggerConnected()) {e.printStackTrace();}
            return false;
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            new AlertDialog.Builder(activity)

                    .setCancelable(false)
                    .setTitle(StringDecryptor.decrypt(""))

                    .setMessage(StringDecryptor.decrypt(""))

                    .setPositiveButton(StringDecryptor.decrypt(""), (dialog, which)
                            -> dialog.cancel())

                    .show();
        }
        catch(Exception e) {
            try {
                if(Debug.isDebuggerConnected()) {e.printStackTrace();}
            }
            catch(Exception ex) {
                if(Debug.isDebuggerConnected()) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs every check without stopping at the first failure, so every bad field shows its error
     * at once, and each good field has its old error cleared. Any exception makes the whole form
     * invalid.
     */
    private boolean validateFields(String custname, String phone, String email,String deviceId,String amt,String state,String city,String pin,boolean isGST){
        try {
            boolean isValid=true;
            if (custname.equals(EMPTY)) {
                customerNameInput.setError(StringDecryptor.decrypt(""));
                isValid = false;
            } else {
                customerNameInput.setError(null);
            }
            // An empty phone gets the "required" error. Otherwise the length rule below runs, and
            // it counts characters only. For example, "98765 4321" is 10 characters after
            // trimming, so it passes.
            if (phone.equals(EMPTY)) {
                phoneInput.setError(StringDecryptor.decrypt(""));
                isValid = false;
            } else {
                phoneInput.setError(null);
            }
            if (!phone.equals(EMPTY)) {
                if (phone.length() != 10) {
                    phoneInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                } else {
                    phoneInput.setError(null);
                }
            }
            if (email.equals(EMPTY)) {
                emailInput.setError(StringDecryptor.decrypt(""));
                isValid = false;
            } else {
                emailInput.setError(null);
            }
            if (!email.equals(EMPTY)) {
                if (!isValidEmail(email)) {
                    emailInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                } else {
                    emailInput.setError(null);
                }
            }
            // A non-empty device id still has to pass isValidDeviceId, which checks its prefix and
            // length.
            if (deviceId.equals(EMPTY)) {
                deviceInput.setError(StringDecryptor.decrypt(""));
                isValid = false;
            } else {
                if(isValidDeviceId(deviceId)){
                    deviceInput.setError(null);
                }
                else {
                    deviceInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                }
            }
            if (amt.equals(EMPTY)) {
                amountInput.setError(StringDecryptor.decrypt(""));
                isValid = false;
            } else {
                amountInput.setError(null);
            }
            // State, city and pincode are required only when a GST number was entered; without one
            // they are sent as typed, even if blank.
            if(isGST) {
                if (state.equals(EMPTY)) {
                    stateInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                } else {
                    stateInput.setError(null);
                }
                if (city.equals(EMPTY)) {
                    cityInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                } else {
                    cityInput.setError(null);
                }
                if (pin.equals(EMPTY)) {
                    pincodeInput.setError(StringDecryptor.decrypt(""));
                    isValid = false;
                } else {
                    pincodeInput.setError(null);
                }
                if (!pin.equals(EMPTY)) {
                    if (pin.length() != 6) {
                        pincodeInput.setError(StringDecryptor.decrypt(""));
                        isValid = false;
                    } else {
                        pincodeInput.setError(null);
                    }
                }
            }
            return isValid;
        }catch(Exception e){
            logError(StringDecryptor.decrypt(""),e);
            return false;
        }

    }
    /**
     * The CheckBox has already toggled itself before this listener runs. The year and life
     * branches then force the final state from the static flags, keeping the two plans mutually
     * exclusive, and rewrite amountInput as the plan price plus supportPrice when support is
     * ticked. For example, with yearPrice 1000 and supportPrice 200, ticking year while support is
     * on formats 1200.0. The string from format then has one substring removed before it is shown.
     */
    public void onCheckBoxbuttonClicked(View v){
        try {
            int viewId=v.getId();
            if(viewId==R.id.CheckBox_year) {
                    // Ticking year clears life first, so at most one plan stays selected.
                    if (lifeCheckBox.isChecked()) {
                        lifeCheckBox.setChecked(false);
                        lifeChecked=false;
                    }
                    if (!yearChecked) {
                        yearChecked = true;
                        lifeChecked = false;
                        yearCheckBox.setChecked(true);
                        if (supportCheckBox.isChecked()) {
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), yearPrice + supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        }
                        else {
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), yearPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        }
                    } else {
                        yearChecked = false;
                        yearCheckBox.setChecked(false);
                        if (supportCheckBox.isChecked()){
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        }
                        else
                        amountInput.setText(EMPTY);
                    }
                    yearCheckBox.invalidate();
                    amountInput.invalidate();
                return;
            }
            else if(viewId==R.id.CheckBox_Life){
                if (yearCheckBox.isChecked()) {
                    yearCheckBox.setChecked(false);
                    yearChecked=false;
                }
                // This mirrors the year branch: the life flag decides whether the click selects or
                // deselects the lifetime plan.
                if (!lifeChecked) {
                    yearChecked = false;
                    lifeChecked = true;
                    lifeCheckBox.setChecked(true);
                        if(supportCheckBox.isChecked()){
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), lifePrice + supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        }
                        else
                        amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), lifePrice).replace(StringDecryptor.decrypt(""), EMPTY));
                }
                else {
                    lifeChecked = false;
                    lifeCheckBox.setChecked(false);
                        if(supportCheckBox.isChecked()){
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        }
                        else
                            amountInput.setText(EMPTY);
                }
                lifeCheckBox.invalidate();
                amountInput.invalidate();
                return;
            }
            else if(viewId==R.id.CheckBox_support){
                // The support branch reads the boxes' live isChecked state and does not touch the
                // static flags. Life takes priority over year when adding or removing
                // supportPrice.
                if(supportCheckBox.isChecked()==true) {
                    if (lifeCheckBox.isChecked() == true)
                        amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), lifePrice + supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                    else if (yearCheckBox.isChecked() == true)
                        amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), yearPrice + supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                    else
                        amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), supportPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                    amountInput.invalidate();
                    supportCheckBox.invalidate();
                }
                else{
                        if (lifeCheckBox.isChecked() == true)
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), lifePrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        else if (yearCheckBox.isChecked() == true)
                            amountInput.setText(String.format(Locale.getDefault(), StringDecryptor.decrypt(""), yearPrice).replace(StringDecryptor.decrypt(""), EMPTY));
                        else
                            amountInput.setText(EMPTY);
                    supportCheckBox.invalidate();
                    amountInput.invalidate();
                }
                return;
            }

        }catch(Exception e){if(Debug.isDebuggerConnected()) {e.printStackTrace();}}
    }
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {

            // The order id, payment id and signature from Razorpay are passed on together with the
            // static keyId and merchantName, so those statics must already be set when Checkout
            // completes.
            String razorpayOrderId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpayPaymentSignature = paymentData.getSignature();
            // Holds 11 entries, constants alternating with values, in the fixed order
            // SubscriptionTask reads.
            String[] paPay2 = {StringDecryptor.decrypt(""),StringDecryptor.decrypt(""),razorpayOrderId,StringDecryptor.decrypt(""),razorpayPaymentId,StringDecryptor.decrypt(""),razorpayPaymentSignature,StringDecryptor.decrypt(""),keyId,StringDecryptor.decrypt(""),merchantName};
            SubscriptionTask paymentRequestTask=new SubscriptionTask(this,this,paPay2);
            paymentRequestTask.execute();
        }
        catch(Exception e) {logError(StringDecryptor.decrypt(""),e);}
    }
    /**
     * Accepts an id that starts with either of two prefixes and is at least 6 characters long. For
     * example, any 3-character id fails, and an id with neither prefix fails whatever its length.
     */
    private boolean isValidDeviceId(String deviceId) {
        try {
            if (deviceId.startsWith(StringDecryptor.decrypt("")) && deviceId.length() >= 6) {
                return true;
            } else if (deviceId.startsWith(StringDecryptor.decrypt(""))) {
                return deviceId.length() >= 6;
            } else{
                return false;
            }
        }
        catch(Exception e) {
            if(Debug.isDebuggerConnected()) {e.printStackTrace();}
            return false;
        }
    }
    /**
     * Below Android M it asks the active NetworkInfo whether it is connected. From M on, it counts
     * the active network as connected if it has a cellular, Wi-Fi, VPN or Ethernet transport. Any
     * exception, for example when getNetworkCapabilities returns null, counts as not connected and
     * falls through to the socket probe.
     */
    public boolean isNetworkAvailable() {
        boolean isConnected=false,isNetwork=true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(StringDecryptor.decrypt(""));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    isConnected = networkInfo != null && networkInfo.isConnected();
                }
            } else {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    isConnected = false;
                } else {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    isConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }
        }catch(Exception e){isConnected=false;}
        // No usable transport reported: probe reachability with a direct TCP connection.
        if(!isConnected){
            // The connect call blocks the caller until it succeeds or 10,000 ms pass. The
            // try-with-resources closes the socket either way, and a successful connect makes the
            // method return true.
            try(Socket socket = new Socket()){
                InetAddress address = InetAddress.getByName(StringDecryptor.decrypt(""));
                InetSocketAddress inetSockAddress=new InetSocketAddress(address, 443);
                socket.connect(inetSockAddress,10000);
            }catch(IOException e)
            {
                if(Debug.isDebuggerConnected()) {e.printStackTrace();}
                return false;
            }
        }
        else return isNetwork;
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {return true;}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(StringDecryptor.decrypt(""));
            if (getCurrentFocus() != null && imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            if (Debug.isDebuggerConnected())
                e.printStackTrace();
        }
        return true;
    }

}
