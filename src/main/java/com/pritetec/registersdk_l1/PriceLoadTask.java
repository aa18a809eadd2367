/*
 * Fetches subscription prices for a device key from a SOAP web service and shows them on the
 * Subscription screen. onPreExecute shows the progress bar. doInBackground sends a SOAP 1.2
 * request carrying deviceKey and stores the raw reply in response. onPostExecute hides the bar,
 * then either toasts the reply or parses it as XML, sums attribute pairs into the Subscription's
 * three price fields and writes them into its check boxes. The response field is the only state
 * carried from the background step to the post step.
 */
package com.pritetec.registersdk_l1;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import unnamed.StringDecryptor;

class PriceLoadTask extends BackgroundTask {
    /**
     * Raw reply text. It stays empty when the call or reading its result fails, and then
     * onPostExecute does nothing beyond hiding the progress bar.
     */
    String response = "";
    /**
     * Context used only for the reply toast. It is kept apart from the Activity handed to the
     * BackgroundTask constructor.
     */
    final Context context;
    final String deviceKey;
    final Subscription subscription;

    @Override
    protected void doInBackground() {
        try {
            final String NAMESPACE = StringDecryptor.decrypt("");
            final String METHOD_NAME = StringDecryptor.decrypt("");
            String SOAP_ACTION = StringDecryptor.decrypt("");
            // The request carries one string property, the device key, under a name taken from
            // StringDecryptor.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            org.ksoap2.serialization.PropertyInfo pi = new org.ksoap2.serialization.PropertyInfo();
            pi.setName(StringDecryptor.decrypt(""));
            pi.setValue(deviceKey);
            pi.setType(String.class);
            request.addProperty(pi);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            // dotNet makes ksoap2 encode the request in the form .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The address is lower-cased and two substrings are removed before it is split. If a
            // split marker is missing, indexOf returns -1, substring throws, and the outer catch
            // leaves response empty.
            String URL = StringDecryptor.decrypt("")
                    .toLowerCase()
                    .replace(StringDecryptor.decrypt(""), "")
                    .replace(StringDecryptor.decrypt(""), "");
            // split the address into the host part and the service path
            int w = URL.indexOf(StringDecryptor.decrypt(""));
            String serviceUrl = URL.substring(w, URL.length());
            String url = URL.substring(0, URL.indexOf(StringDecryptor.decrypt("")));

            // Reset before the call, so a reply from an earlier run cannot reach this run's
            // onPostExecute when the call fails.
            response = "";

            SoapTransport androidHttpTransport = new SoapTransport(url, serviceUrl);

            try {
                // The SOAP action is the action prefix joined with the method name. Any transport
                // failure returns early with response still empty.
                androidHttpTransport.call(SOAP_ACTION + METHOD_NAME, envelope);
            } catch (Exception exception) {
                if (Debug.isDebuggerConnected()) {
                    exception.printStackTrace();
                }
                return;
            }

            try {
                // The cast accepts only a primitive result. Any other result type throws and
                // leaves response empty.
                SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
                if (sa != null) {
                    response = sa.toString();
                }
            } catch (Exception exception) {
                if (Debug.isDebuggerConnected()) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            if (Debug.isDebuggerConnected()) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute() {
        DocumentBuilderFactory docFactory = null;
        DocumentBuilder docBuilder = null;
        Document doc = null;
        try {
            // The bar is hidden first, so it disappears on every path, including the early returns
            // below.
            subscription.progressBar.setVisibility(View.INVISIBLE);
            if (!response.isEmpty()) {
                // A reply containing a marker string from StringDecryptor is shown raw as a toast
                // and is not parsed.
                if (response.contains(StringDecryptor.decrypt(""))) {
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                } else {
                    docFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // With DOCTYPE declarations disallowed, the parser rejects any reply that
                        // declares a document type or entities.
                        docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception ignored) {
                        // the platform parser does not support this feature
                    }
                    try {
                        // Three substrings are removed and normalizeSpace collapses whitespace
                        // runs into single spaces. One more substitution and a trim follow before
                        // parsing. A parse failure returns without touching any price.
                        response = StringUtils.normalizeSpace(response.replace(StringDecryptor.decrypt(""), "").
                                replace(StringDecryptor.decrypt(""), "").
                                replace(StringDecryptor.decrypt(""), ""));
                        response = response.replace(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")).
                                trim();
                        docBuilder = docFactory.newDocumentBuilder();
                        doc = docBuilder.parse(new InputSource(new StringReader(response)));
                    } catch (Exception ex) {
                        if (Debug.isDebuggerConnected()) {
                            ex.printStackTrace();
                        }
                        return;
                    }

                    String deviceKeyFromService = "";
                    String supportOnePrice = "", supportLifetimePrice = "";
                    String subscriptionOnePrice = "", subscriptionLifetimePrice = "";
                    String lifetimeOnePrice = "", lifetimeLifetimePrice = "";

                    if (doc != null) {
                        // Only the first element with each tag is read. item(0) is null when the
                        // tag is absent, and the hasAttribute call then throws; the outermost
                        // catch handles it and the screen is left unchanged.
                        org.w3c.dom.Element d = (org.w3c.dom.Element) doc.getElementsByTagName(StringDecryptor.decrypt("")).item(0);
                        deviceKeyFromService = d.hasAttribute(StringDecryptor.decrypt("")) && d.getAttribute(StringDecryptor.decrypt("")) != null ? d.getAttribute(StringDecryptor.decrypt("")) : "";

                        org.w3c.dom.Element s = (org.w3c.dom.Element) doc.getElementsByTagName(StringDecryptor.decrypt("")).item(0);
                        org.w3c.dom.Element u = (org.w3c.dom.Element) doc.getElementsByTagName(StringDecryptor.decrypt("")).item(0);
                        org.w3c.dom.Element l = (org.w3c.dom.Element) doc.getElementsByTagName(StringDecryptor.decrypt("")).item(0);

                        // A missing attribute yields "", which later fails parseFloat.
                        supportOnePrice = s.hasAttribute(StringDecryptor.decrypt("")) && s.getAttribute(StringDecryptor.decrypt("")) != null ? s.getAttribute(StringDecryptor.decrypt("")) : "";
                        supportLifetimePrice = s.hasAttribute(StringDecryptor.decrypt("")) && s.getAttribute(StringDecryptor.decrypt("")) != null ? s.getAttribute(StringDecryptor.decrypt("")) : "";
                        subscriptionOnePrice = u.hasAttribute(StringDecryptor.decrypt("")) && u.getAttribute(StringDecryptor.decrypt("")) != null ? u.getAttribute(StringDecryptor.decrypt("")) : "";
                        subscriptionLifetimePrice = u.hasAttribute(StringDecryptor.decrypt("")) && u.getAttribute(StringDecryptor.decrypt("")) != null ? u.getAttribute(StringDecryptor.decrypt("")) : "";
                        lifetimeOnePrice = l.hasAttribute(StringDecryptor.decrypt("")) && l.getAttribute(StringDecryptor.decrypt("")) != null ? l.getAttribute(StringDecryptor.decrypt("")) : "";
                        lifetimeLifetimePrice = l.hasAttribute(StringDecryptor.decrypt("")) && l.getAttribute(StringDecryptor.decrypt("")) != null ? l.getAttribute(StringDecryptor.decrypt("")) : "";
                    }

                    float supportOne, supportLifetime;
                    float subscriptionOne, subscriptionLifetime;
                    float lifetimeOne, lifetimeLifetime;
                    String one = "", lifetime = "", total = "";

                    // Each price is the sum of two attributes of one element; for example "9.5"
                    // and "0.49" give 9.99. The sum is formatted with the default locale and a
                    // format from StringDecryptor, then a substring is removed. Any unparsable
                    // value, including "", throws and returns. Price fields assigned before the
                    // failing parse keep their new values.
                    try {
                        supportOne = Float.parseFloat(supportOnePrice);
                        supportLifetime = Float.parseFloat(supportLifetimePrice);
                        // The sum from s goes to yearPrice and the one-year label, the sum from u
                        // to lifePrice and the lifetime label, and the sum from l to supportPrice
                        // and the support label.
                        subscription.yearPrice = supportOne + supportLifetime;
                        one = String.format(Locale.getDefault(), StringDecryptor.decrypt(""), subscription.yearPrice).replace(StringDecryptor.decrypt(""), "");
                        subscriptionOne = Float.parseFloat(subscriptionOnePrice);
                        subscriptionLifetime = Float.parseFloat(subscriptionLifetimePrice);
                        subscription.lifePrice = subscriptionOne + subscriptionLifetime;
                        lifetime = String.format(Locale.getDefault(), StringDecryptor.decrypt(""), subscription.lifePrice).replace(StringDecryptor.decrypt(""), "");
                        lifetimeOne = Float.parseFloat(lifetimeOnePrice);
                        lifetimeLifetime = Float.parseFloat(lifetimeLifetimePrice);
                        subscription.supportPrice = lifetimeOne + lifetimeLifetime;
                        total = String.format(Locale.getDefault(), StringDecryptor.decrypt(""), subscription.supportPrice).replace(StringDecryptor.decrypt(""), "");
                    } catch (Exception ex) {
                        if (Debug.isDebuggerConnected()) {
                            ex.printStackTrace();
                        }
                        return;
                    }

                    // Prices are accepted only when the service echoes this device key and each
                    // formatted price has at least two characters. Otherwise all three prices are
                    // zeroed, so no stale or foreign price remains.
                    if (null != deviceKeyFromService && deviceKeyFromService.equals(deviceKey) && one.length() >= 2 && lifetime.length() >= 2 && total.length() >= 2) {
                        if (subscription.isNetworkAvailable()) {
                            String[] d = {StringDecryptor.decrypt(""), StringDecryptor.decrypt(""), deviceKeyFromService};
                            // SubscriptionTask runs only when the network is available. The label
                            // update below runs either way.
                            new SubscriptionTask(subscription, subscription, d).execute();
                        }
                        try {
                            String sOne = total + subscription.getString(R.string._Support);
                            SpannableString supportSS = new SpannableString(sOne);
                            // The first five characters are enlarged 1.5 times. A text shorter
                            // than five characters makes setSpan throw; the catch below logs it,
                            // and the remaining labels and the submit button stay unchanged.
                            supportSS.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
                            subscription.supportCheckBox.setText(supportSS);
                            String sTwo = one + subscription.getString(R.string._one_year);
                            SpannableString oneYearSS = new SpannableString(sTwo);
                            oneYearSS.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
                            subscription.yearCheckBox.setText(oneYearSS);
                            String sThree = lifetime + subscription.getString(R.string._life_time);
                            SpannableString lifetimeSS = new SpannableString(sThree);
                            lifetimeSS.setSpan(new RelativeSizeSpan(1.5f), 0, 5, 0);
                            subscription.lifeCheckBox.setText(lifetimeSS);
                            // Submit is enabled only after all three labels have been set.
                            subscription.submitButton.setEnabled(true);
                        } catch (Exception ex) {
                            Subscription.logError(StringDecryptor.decrypt(""), ex);
                        }
                    } else {
                        subscription.yearPrice = 0f;
                        subscription.lifePrice = 0f;
                        subscription.supportPrice = 0f;
                    }
                }
            }
        } catch (Exception ex) {
            if (Debug.isDebuggerConnected()) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background step starts. It is hidden at the start of onPostExecute.
        subscription.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The Activity goes to BackgroundTask, while currentContext is kept for the toast.
     */
    public PriceLoadTask(Subscription subscription, Activity context, Context currentContext, String deviceKey) {
        super(context);
        this.subscription = subscription;
        this.context = currentContext;
        this.deviceKey = deviceKey;
    }
}
