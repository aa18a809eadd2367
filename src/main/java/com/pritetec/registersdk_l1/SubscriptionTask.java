/*
 * Calls a SOAP web service and then updates the Subscription screen to match the answer.
 * onPreExecute shows the progress bar. doInBackground builds a request from params, in which
 * params[0] is the method name and the entries after it are name and value pairs, and sends it. It
 * stores the reply in result or in Subscription.checkResponse, and any failure text in
 * Subscription.errorMessage. onPostExecute hides the progress bar and, for the action that ran,
 * parses the reply. It then enables or disables the four buttons and shows a toast or dialog,
 * opens checkout, or signals the device service. Most state passes through static fields of
 * Subscription, so values from an earlier task can still be present.
 */
package com.pritetec.registersdk_l1;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.StringDecryptor;

class SubscriptionTask extends BackgroundTask {
    final Subscription subscription;
    /**
     * Stays empty until doInBackground copies params[0] into it; onPostExecute compares it against
     * each action name to choose a branch.
     */
    String action = "";

    final Context context;
    /**
     * Empty means failure or no payload, and onPostExecute treats it that way; otherwise it holds
     * the text of the SOAP response.
     */
    String result = "";
    /**
     * params[0] is the method name and each later pair (1,2), (3,4) and so on is a property name
     * followed by its value; how many pairs are read depends on the action.
     */
    final String[] params;
    /**
     * The base task is given the subscription's activity, while toasts and dialogs later use the
     * separately passed context.
     */
    public SubscriptionTask(Subscription subscription, Context context, String[] params) {
        super(subscription.activity);
        this.subscription = subscription;
        this.context = context;

        this.params = params;
    }

    @Override
    protected void doInBackground() {
        // Set to 0 only when the transport call fails, so that reading the response is skipped;
        // any other path keeps it at 1.
        int index = 1;
        try {
            action = params[0];
            // The same string is the SOAP namespace of the request and, at the call, the prefix of
            // the SOAP action.
            String URL = StringDecryptor.decrypt("");

            String METHOD_NAME = params[0];

            SoapObject request = new SoapObject(URL, METHOD_NAME);


            // Every action sends at least this first pair, so params needs three or more entries;
            // a shorter array throws, the outer catch takes it, and result ends up empty.
            PropertyInfo Q1 = new PropertyInfo();
            Q1.setName(params[1]);
            Q1.setValue(params[2]);
            Q1.setType(String.class);
            request.addProperty(Q1);

            // For this action seventeen more pairs (indices 3 to 36) are added, 18 properties in
            // total, so params must hold at least 37 entries.
            if (action.equalsIgnoreCase(StringDecryptor.decrypt("")))
            {
                PropertyInfo Q2 = new PropertyInfo();
                Q2.setName(params[3]);
                Q2.setValue(params[4]);
                Q2.setType(String.class);
                request.addProperty(Q2);

                PropertyInfo Q3 = new PropertyInfo();
                Q3.setName(params[5]);
                Q3.setValue(params[6]);
                Q3.setType(String.class);
                request.addProperty(Q3);

                PropertyInfo Q4 = new PropertyInfo();
                Q4.setName(params[7]);
                Q4.setValue(params[8]);
                Q4.setType(String.class);
                request.addProperty(Q4);

                PropertyInfo Q5 = new PropertyInfo();
                Q5.setName(params[9]);
                Q5.setValue(params[10]);
                Q5.setType(String.class);
                request.addProperty(Q5);

                PropertyInfo Q6 = new PropertyInfo();
                Q6.setName(params[11]);
                Q6.setValue(params[12]);
                Q6.setType(String.class);
                request.addProperty(Q6);

                PropertyInfo Q7 = new PropertyInfo();
                Q7.setName(params[13]);
                Q7.setValue(params[14]);
                Q7.setType(String.class);
                request.addProperty(Q7);

                PropertyInfo Q8 = new PropertyInfo();
                Q8.setName(params[15]);
                Q8.setValue(params[16]);
                Q8.setType(String.class);
                request.addProperty(Q8);

                PropertyInfo Q9 = new PropertyInfo();
                Q9.setName(params[17]);
                Q9.setValue(params[18]);
                Q9.setType(String.class);
                request.addProperty(Q9);

                PropertyInfo Q10 = new PropertyInfo();
                Q10.setName(params[19]);
                Q10.setValue(params[20]);
                Q10.setType(String.class);
                request.addProperty(Q10);

                PropertyInfo Q11 = new PropertyInfo();
                Q11.setName(params[21]);
                Q11.setValue(params[22]);
                Q11.setType(String.class);
                request.addProperty(Q11);

                PropertyInfo Q12 = new PropertyInfo();
                Q12.setName(params[23]);
                Q12.setValue(params[24]);
                Q12.setType(String.class);
                request.addProperty(Q12);

                PropertyInfo Q13 = new PropertyInfo();
                Q13.setName(params[25]);
                Q13.setValue(params[26]);
                Q13.setType(String.class);
                request.addProperty(Q13);

                PropertyInfo Q14 = new PropertyInfo();
                Q14.setName(params[27]);
                Q14.setValue(params[28]);
                Q14.setType(String.class);
                request.addProperty(Q14);

                PropertyInfo Q15 = new PropertyInfo();
                Q15.setName(params[29]);
                Q15.setValue(params[30]);
                Q15.setType(String.class);
                request.addProperty(Q15);

                PropertyInfo Q16 = new PropertyInfo();
                Q16.setName(params[31]);
                Q16.setValue(params[32]);
                Q16.setType(String.class);
                request.addProperty(Q16);

                PropertyInfo Q17 = new PropertyInfo();
                Q17.setName(params[33]);
                Q17.setValue(params[34]);
                Q17.setType(String.class);
                request.addProperty(Q17);

                PropertyInfo Q18 = new PropertyInfo();
                Q18.setName(params[35]);
                Q18.setValue(params[36]);
                Q18.setType(String.class);
                request.addProperty(Q18);
            }


            // For this action four more pairs (indices 3 to 10) are added, five properties in
            // total, which needs at least 11 entries in params.
            if (action.equalsIgnoreCase(StringDecryptor.decrypt("")))
            {
                PropertyInfo Q2 = new PropertyInfo();
                Q2.setName(params[3]);
                Q2.setValue(params[4]);
                Q2.setType(String.class);
                request.addProperty(Q2);

                PropertyInfo Q3 = new PropertyInfo();
                Q3.setName(params[5]);
                Q3.setValue(params[6]);
                Q3.setType(String.class);
                request.addProperty(Q3);

                PropertyInfo Q4 = new PropertyInfo();
                Q4.setName(params[7]);
                Q4.setValue(params[8]);
                Q4.setType(String.class);
                request.addProperty(Q4);

                PropertyInfo Q5 = new PropertyInfo();
                Q5.setName(params[9]);
                Q5.setValue(params[10]);
                Q5.setType(String.class);
                request.addProperty(Q5);
            }

            // 120 is the ksoap2 constant for SOAP 1.2; with dotNet set, the envelope is serialised
            // in the style a .NET service expects.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            try {
                // the service address is kept encoded; it splits into namespace and domain
                byte[] ress = Base64.decode("", Base64.DEFAULT);
                // The decoded bytes are read as UTF-8, lowercased, and two substrings are removed
                // before the address is split.
                String decryadd = new String(ress, StandardCharsets.UTF_8).toLowerCase().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "");
                // domain1 starts at the marker and includes it, and namespace1 is everything
                // before it; if the marker is missing, indexOf gives -1 and substring throws,
                // which the outer catch handles, leaving result empty.
                String domain1 = decryadd.substring(decryadd.indexOf(StringDecryptor.decrypt("")));
                String namespace1 = decryadd.substring(0, decryadd.indexOf(StringDecryptor.decrypt("")));


                CertTransport httpTransport = new CertTransport(namespace1, domain1);

                // The SOAP action sent is URL followed by the method name; the reply is written
                // into envelope.
                httpTransport.call(URL + params[0], envelope);
                // Cleared here so that only a successful read below can leave a non-empty result.
                result = "";

            } catch (IOException | XmlPullParserException exception)
            {
                // Only transport and XML pull errors land here; the message is kept for the toast
                // in onPostExecute.
                Subscription.errorMessage = exception.toString();
                index = 0;
            }

            if (index == 1) {
                // For this action the reply goes to the static Subscription.checkResponse instead
                // of result, and the method returns at once; checkResponse is first set to null so
                // that no reply from an earlier run is left behind.
                if (action.equals(StringDecryptor.decrypt("")))
                {
                    try {
                        // getResponse gives the first body value; if it is a complex object, not a
                        // primitive, the cast throws and the error is logged and recorded.
                        final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                        Subscription.checkResponse = null;
                        if (response != null) {Subscription.checkResponse = response.toString(); return;}
                    } catch (Exception exception) { Subscription.logError(StringDecryptor.decrypt(""), exception); Subscription.errorMessage = exception.getMessage();}
                }

                if (action.equals(StringDecryptor.decrypt("")))
                {
                    try {
                        final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                        // A non-null reply is kept in result and the method returns; a null reply
                        // falls through to the reset below.
                        if (response != null) {result = response.toString(); return;}
                    } catch (Exception exception) {Subscription.logError(StringDecryptor.decrypt(""), exception); Subscription.errorMessage = exception.getMessage();}
                }

                if (action.equals(StringDecryptor.decrypt("")))
                {
                    try {
                        final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                        // Handled in the same way as the previous action; the two are told apart
                        // only later, in onPostExecute.
                        if (response != null) {result = response.toString(); return;}
                    } catch (Exception exception) { Subscription.logError(StringDecryptor.decrypt(""), exception); Subscription.errorMessage = exception.getMessage(); }
                }


            }
            // Reached when no action matched, the reply was null, reading it threw, or the call
            // failed; each of these leaves result empty.
            result = "";
        } catch (Exception exception) { result = ""; Subscription.errorMessage = exception.toString(); }
    }


    @Override
    protected void onPreExecute() {
        // Called before the request starts; onPostExecute hides the bar again as its first step.
        subscription.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute() {try {subscription.progressBar.setVisibility(View.INVISIBLE);

        // An empty result stops all action handling here: a toast is shown and the method returns.
        if (result.equals(""))
        {
            // errorMessage is static and is only ever assigned by this task, so a non-null value
            // may also come from an earlier run.
            if(Subscription.errorMessage != null)
            {
                Toast toast;
                // If the error text contains any of three fragments, a fixed message is shown in
                // place of the raw exception text.
                if (Subscription.errorMessage.contains(StringDecryptor.decrypt("")) || Subscription.errorMessage.contains(StringDecryptor.decrypt("")) || Subscription.errorMessage.contains(StringDecryptor.decrypt("")))
                {
                    toast = Toast.makeText(context, StringDecryptor.decrypt(""), Toast.LENGTH_LONG);

                }
                else
                {
                    toast = Toast.makeText(context, Subscription.errorMessage, Toast.LENGTH_LONG);
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            else
            {

                // Shown when result is empty and no error text was recorded.
                Toast toast = Toast.makeText(context, StringDecryptor.decrypt(""), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }

        // Reads the status reply stored by doInBackground as XML, then from the first matching
        // element takes two child texts, SC and NS; either one may be missing.
        if (action.equals(StringDecryptor.decrypt("")))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            try {
                    if (Subscription.checkResponse != null)
                    {
                        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(Subscription.checkResponse)));

                        NodeList nodeList = doc.getElementsByTagName(StringDecryptor.decrypt(""));
                        String SC = null;
                        String NS = null;

                        if (nodeList != null)
                        {
                            // getElementsByTagName never returns null; if no element matches,
                            // item(0) is null and the next call throws, and the outer catch logs
                            // it.
                            Element element = (Element)nodeList.item(0);

                            NodeList name = element.getElementsByTagName(StringDecryptor.decrypt(""));
                            Element line = (Element)name.item(0);
                            if (line != null) {SC = Subscription.getElementText(line);}

                            NodeList name2 = element.getElementsByTagName(StringDecryptor.decrypt(""));
                            Element line2 = (Element)name2.item(0);
                            if (line2 != null) {NS = Subscription.getElementText(line2); }
                        }


                        if (SC != null && !SC.isEmpty())
                        {
                            // SC must split into at least four fields: sc1 is passed to each
                            // dialog, sc2 is an expiry date, sc3 an optional date and sc4 a mode
                            // flag; fewer fields throw, and the outer catch logs it.
                            String[] result = SC.split(StringDecryptor.decrypt(""));
                            String sc1 = result[0];
                            String sc2 = result[1];
                            String sc3 = result[2];
                            String sc4 = result[3];

                            boolean tran = sc4.equals(StringDecryptor.decrypt(""));

                            // In transfer mode all four buttons are disabled, one dialog is shown,
                            // and the method returns before any dates or NS are examined.
                            if (tran) {
                                Subscription.transferMode = true;
                                subscription.requestButton.setEnabled(false);
                                subscription.otpButton.setEnabled(false);
                                subscription.reissueButton.setEnabled(false);
                                subscription.reactivateButton.setEnabled(false);

                                String s = StringDecryptor.decrypt("");
                                Subscription.showDialog(StringDecryptor.decrypt(""), s, sc1, context);
                                return;

                            } else
                            {
                                SimpleDateFormat dd = new SimpleDateFormat(StringDecryptor.decrypt(""), Locale.ENGLISH);
                                Date date1;
                                // Formatting today and parsing it back with the same pattern drops
                                // every field the pattern leaves out, so both dates compare at the
                                // same precision.
                                Date todayDate = dd.parse(dd.format(new Date(System.currentTimeMillis())));

                                try {
                                    Date date = dd.parse(sc2);
                                    date1 = date;
                                } catch (Exception e) {date1 = dd.parse(StringDecryptor.decrypt(""));}

                                Calendar cal;
                                cal = Calendar.getInstance();
                                assert date1 != null;
                                cal.setTime(date1);

                                // A year of 2099 or later sets ActivationYear, disables reissue
                                // and reactivate, and leaves Less_30_days as it was.
                                if (cal.get(Calendar.YEAR) >= 2099)
                                {
                                    subscription.reissueButton.setEnabled(false);
                                    subscription.reactivateButton.setEnabled(false);

                                    Subscription.ActivationYear = true;

                                } else
                                {
                                    Subscription.ActivationYear = false;
                                    // Example: an expiry 45 days after today gives diff in
                                    // milliseconds, toDays gives 45, and since 45 is at most 60
                                    // both buttons are enabled; at 61 days only reactivate is
                                    // enabled. toDays truncates, so 60 days and 23 hours counts as
                                    // 60.
                                    if (date1.compareTo(todayDate) > 0)
                                    {
                                        assert todayDate != null;
                                        long diff = date1.getTime() - todayDate.getTime();
                                        long stgdiffdays = TimeUnit.MILLISECONDS.toDays(diff);
                                        if (stgdiffdays <= 60) {
                                            Subscription.Less_30_days = true;
                                            subscription.reissueButton.setEnabled(true);
                                            subscription.reactivateButton.setEnabled(true);
                                        } else
                                        {
                                            Subscription.Less_30_days = false;
                                            subscription.reactivateButton.setEnabled(true);
                                            subscription.reissueButton.setEnabled(false);
                                        }
                                    } else
                                    {
                                        // An expiry today or in the past is handled like one
                                        // within 60 days.
                                        Subscription.Less_30_days = true;
                                        subscription.reissueButton.setEnabled(true);
                                        subscription.reactivateButton.setEnabled(true);
                                    }
                                }


                                // An empty sc3 counts as valid; otherwise it is parsed with the
                                // same pattern as sc2, and a parse failure throws and the outer
                                // catch logs it.
                                if (sc3.isEmpty()) {
                                    Subscription.otpvalidity = true;
                                    subscription.otpButton.setEnabled(true);
                                } else {
                                    Date ddate = dd.parse(sc3);

                                    assert ddate != null;
                                    if (ddate.compareTo(todayDate) > 0)
                                    {
                                        assert todayDate != null;
                                        long diff = ddate.getTime() - todayDate.getTime();
                                        long ddiffdays = TimeUnit.MILLISECONDS.toDays(diff);
                                        // Same 60-day window: a date 90 days ahead gives 90, which
                                        // is over 60, so otpvalidity becomes false and the OTP
                                        // button is disabled.
                                        if (ddiffdays <= 60) {
                                            Subscription.otpvalidity = true;
                                            subscription.otpButton.setEnabled(true);
                                        } else {
                                            Subscription.otpvalidity = false;
                                            subscription.otpButton.setEnabled(false);
                                        }
                                    } else
                                    {
                                        Subscription.otpvalidity = true;
                                        subscription.otpButton.setEnabled(true);
                                    }

                                }


                                // pick the notice for the current combination of expiry states
                                String s;

                                // The checks run in order and the last one that matches sets the
                                // notice. With ActivationYear false, exactly one of the four later
                                // checks matches. With ActivationYear true and otpvalidity false,
                                // the final check can replace this notice, depending on the
                                // Less_30_days value left from before.
                                if (Subscription.ActivationYear && !Subscription.otpvalidity) {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(false);
                                } else {
                                    s = "";
                                }

                                if (Subscription.ActivationYear && Subscription.otpvalidity){
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(true);
                                }

                                if (Subscription.Less_30_days && !Subscription.otpvalidity && !Subscription.ActivationYear) {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(true);
                                }

                                if (!Subscription.Less_30_days && Subscription.otpvalidity && !Subscription.ActivationYear)
                                {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(true);
                                }

                                if (Subscription.Less_30_days && Subscription.otpvalidity && !Subscription.ActivationYear) {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(true);
                                }

                                if (!Subscription.Less_30_days && !Subscription.otpvalidity && !Subscription.ActivationYear) {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(true);
                                }

                                // Overrides the notice chosen at the first check when Less_30_days
                                // is still false; the request button stays disabled in both cases.
                                if (!Subscription.Less_30_days && !Subscription.otpvalidity && Subscription.ActivationYear) {
                                    s = StringDecryptor.decrypt("");
                                    subscription.requestButton.setEnabled(false);
                                }


                                Subscription.showDialog(StringDecryptor.decrypt(""), s, sc1, context);

                            }
                        }


                        // Checked after the SC handling, so when both are present a second dialog
                        // follows, and all four buttons end up disabled.
                        if (NS != null && !NS.isEmpty())
                        {
                            String mE = StringDecryptor.decrypt("");
                            Subscription.showDialog(StringDecryptor.decrypt(""), mE, NS, context);
                            subscription.requestButton.setEnabled(false);
                            subscription.otpButton.setEnabled(false);
                            subscription.reissueButton.setEnabled(false);
                            subscription.reactivateButton.setEnabled(false);

                        }


                    }
            } catch (SAXException | IOException | ParserConfigurationException exception)
                {Subscription.logError(StringDecryptor.decrypt(""), exception);}
        }


        // For this action a result that starts with a prefix is an error: it is shown with the
        // prefix removed. Any other result is split into title, message and detail.
        if (action.equals(StringDecryptor.decrypt("")))
        {
            if (result != null)
            {
                if (result.startsWith(StringDecryptor.decrypt("")))
                {
                    Toast toast = Toast.makeText(context, result.replace(StringDecryptor.decrypt(""), ""), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;

                } else
                {
                    Subscription.noticeTitle = "";
                    Subscription.noticeDetail = "";

                    // Fewer than three parts throws, and the outer catch logs it. noticeDetail is
                    // kept in a static field because the payment-result dialogs below show it.
                    String[] results = result.split(StringDecryptor.decrypt(""));
                    Subscription.noticeTitle = results[0];
                    String message = results[1];
                    Subscription.noticeDetail = results[2];

                    Subscription.openCheckout(Subscription.customerEmail, Subscription.customerPhone, Subscription.noticeTitle, message, subscription.activity);
                    return;
                }
            } else
            {
                Toast toast = Toast.makeText(context, StringDecryptor.decrypt(""), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }

        // Handles the payment-result reply: one exact value means success, another prefixed value
        // means failure, and any other prefixed text is shown as a toast.
        if (action.equals(StringDecryptor.decrypt("")))
        {
            if (result == null)
            {
                Toast toast = Toast.makeText(context, StringDecryptor.decrypt(""), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else
            {
                if (result.equals(StringDecryptor.decrypt("")))
                {
                    try
                    {

                        // The dialog cannot be dismissed without its button, so the button handler
                        // always runs before the screen closes.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        String title = StringDecryptor.decrypt("");

                        alert.setCancelable(false).setTitle(title)
                                .setMessage(Subscription.toSpanned(StringDecryptor.decrypt("") + Subscription.noticeDetail + StringDecryptor.decrypt("")))
                                .setPositiveButton(StringDecryptor.decrypt(""), (d, which) -> {

                                    // Message code 5 carries a bundle with one key set to an empty
                                    // string to the device service's handler; the activity is
                                    // finished only after the message has been sent.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(StringDecryptor.decrypt(""), "");
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = bundle;

                                    Scanner_Device_Service.mMyServiceHandler.sendMessage(msg);
                                    // give the service a moment before closing the screen
                                    try {
                                        // An interrupted sleep is ignored, and the activity is
                                        // still finished.
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                    subscription.activity.finish();

                                    d.cancel();
                        }).show();

                    } catch (Exception te) {
                        // A failure to build or show the dialog is printed only while a debugger
                        // is attached, and is otherwise dropped.
                        if (Debug.isDebuggerConnected()) {te.printStackTrace();}
                    }
                } else if (result.startsWith(StringDecryptor.decrypt("")))
                {
                    // An exact match gets a dialog that shows the payment-failure text together
                    // with the stored noticeDetail; any other prefixed text gets a toast instead.
                    if (result.equals(StringDecryptor.decrypt("")))
                    {
                        try
                        {
                            new AlertDialog.Builder(context).setCancelable(false).setTitle(StringDecryptor.decrypt(""))
                                    .setMessage(context.getString(R.string.info_payfail) + StringDecryptor.decrypt("") + Subscription.noticeDetail)
                                    .setPositiveButton(StringDecryptor.decrypt(""), (d, which) -> d.cancel()).show();
                        } catch (Exception te) {
                            if (Debug.isDebuggerConnected()) {te.printStackTrace();}
                        }
                    }
                    else
                    {
                        // The prefix is removed, and the rest of the text is shown as a centred
                        // toast.
                        Toast toast = Toast.makeText(context, result.replace(StringDecryptor.decrypt(""), ""), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
            }

        }
    }
    catch (Exception exception) { Subscription.logError(StringDecryptor.decrypt(""), exception); }}
}
