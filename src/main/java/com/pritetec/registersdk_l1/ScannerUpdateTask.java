/*
 * Checks a remote SOAP update service for newer scanner firmware, then downloads the update
 * package, verifies it and passes it to a flashing routine. work() runs first under the shared
 * device lock. It asks the service for update details, compares the value listed for the selected
 * model with the scanner's serial number, and may request an update certificate in a second call.
 * If a download is needed it calls downloadUpdate(), which reuses a cached zip when its checksum
 * matches or fetches it over HTTP, and then installUpdate(), which unpacks the zip, checks digest
 * files and flashes. The busy flag on regsdk is carried through the three methods and cleared by
 * whichever one ends the chain, while updateDetails and updateFile carry data between them.
 */
package com.pritetec.registersdk_l1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Message;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import unnamed.StringDecryptor;

/**
 * Runs through the overridden work(). The fields below carry state from work() into
 * downloadUpdate() and installUpdate(), so those two methods depend on work() having run first.
 */
public class ScannerUpdateTask extends ThreadedTask {
   /**
    * Local path of the downloaded zip, set in downloadUpdate() and read by installUpdate(). Its
    * path with one substring removed also names the folder the zip is unpacked into.
    */
   File updateFile;
   final Context context;
   /**
    * Name of the first SOAP operation. It is also appended to the namespace to form the SOAP
    * action, so both uses change together.
    */
   String soapMethodName = "GetUpdateDetailsModel";
   /**
    * Decoded text of the first SOAP reply, or null until work() parses one. downloadUpdate()
    * parses it again to find the URL and checksum, and does nothing when it is still null.
    */
   String updateDetails = null;

   public ScannerUpdateTask(Context context) {
       this.context = context;
   }

   /**
    * Returns at once, without touching the lock, while another operation holds the busy flag,
    * unless that operation is itself an update. Every failure or "not required" result leaves the
    * labeled block through break check and goes straight to the finally block. The choice between
    * downloading and reporting status is made only after the lock is released, so the download and
    * install steps run without holding it.
    */
   @Override
   protected void work() {
       if (regsdk.isBusy() && !regsdk.isUpdating()) return;
       // tryLock does not block, so a scanner already in use makes the task report and quit
       // instead of waiting. The finally block's unlock is reached only after this lock was taken,
       // because the try starts below.
       if (!Scanner_Device_Service.deviceLock.tryLock()) {
           regsdk.sendMessage(Message.obtain(null, 9, "Device working!!"));
           return;
       }
       // true: download the update afterwards
       boolean downloadNeeded = false;
       // true: report the device status afterwards
       boolean reportStatus = false;
       // Both flags are read after the finally block. downloadNeeded is tested first, so it wins
       // if both were set.
       try {
           // Each break check skips the rest of this block and lands in the finally cleanup with
           // the flags as they stand.
           check:
           {
               SoapSerializationEnvelope envelope;
               try {
                   // Busy is set inside the try, so the finally block can clear it again on every
                   // path except a pending download.
                   regsdk.setBusy(true);
                   // Create request
                   SoapObject request = new SoapObject("http://update-service.example/UPDATE_SRVC/", soapMethodName);

                   PropertyInfo propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   // The device's serial number is sent only when regsdk reports the USB link as
                   // not ready.
                   if (!regsdk.isUsbReady()) {
                       propertyInfo.setValue(Scanner_Device_Service.deviceInfo.getSerialNo());
                   } else {
                       propertyInfo.setValue("");
                   }
                   propertyInfo.setType(String.class);
                   // Add the property to request object
                   request.addProperty(propertyInfo);
                   // Create envelope
                   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                   // With dotNet set, ksoap2 serializes the body in the style an ASP.NET .asmx
                   // service expects.
                   envelope.dotNet = true;
                   // Set output SOAP object
                   envelope.setOutputSoapObject(request);

                   // The endpoint string is lower-cased and has two substrings removed, then it is
                   // split at the first occurrence of a marker. The part before the marker becomes
                   // host, and the rest, marker included, becomes url. If the marker is missing,
                   // indexOf returns -1 and substring throws, which the catch below treats as a
                   // connection failure.
                   String webUrl = "https://www.update-service.example/fm220_device_update_service/UpdateService.asmx".toLowerCase().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "");
                   String url = webUrl.substring(webUrl.indexOf(StringDecryptor.decrypt("")));
                   String host = webUrl.substring(0, webUrl.indexOf(StringDecryptor.decrypt("")));

                   SoapTransport androidHttpTransport = new SoapTransport( host, url );
                   // The call blocks until a reply arrives. Transport and parse errors both land
                   // in the catch below.
                   androidHttpTransport.call("http://update-service.example/UPDATE_SRVC/" + soapMethodName, envelope);
                   regsdk.sendMessage(Message.obtain(null, 9, "Preparing Scanner Upadte."));
               } catch (Exception e) {
                   // Stack traces are printed only while a debugger is attached.
                   if (Debug.isDebuggerConnected()) e.printStackTrace();
                   // Clears the shared reachability flag on Scanner_Device_Service and sets
                   // reportStatus, so deviceInfo is sent once the lock is released.
                   Scanner_Device_Service.serverReachable = false;
                   regsdk.sendMessage(Message.obtain(null, 12, "Can not connect to server."));
                   reportStatus = true;
                   break check;
               }
               boolean updateNotRequired;
               try {
                   // The reply is expected as a SoapPrimitive holding Base64 text. A complex reply
                   // makes the cast throw, which is handled as a failure with a status report.
                   SoapPrimitive getResult = (SoapPrimitive) envelope.getResponse();
                   if (getResult == null) {
                       reportStatus = true;
                       break check;
                   }
                   // The bytes are decoded with the platform's default charset.
                   byte[] resBytes = Base64.decode(getResult.toString(), Base64.NO_WRAP);
                   updateDetails = new String(resBytes);
                   // The reply is upper-cased before the search, so the match ignores the case of
                   // the reply text.
                   updateNotRequired = updateDetails.toUpperCase().contains(StringDecryptor.decrypt(""));
               } catch (Exception e) {
                   if (Debug.isDebuggerConnected()) e.printStackTrace();
                   reportStatus = true;
                   break check;
               }
               // No-update path: two messages are sent 200 ms apart, an int preference is reset to
               // 0 and the current time is stored in a long preference. If a scan is running, a
               // CertificateKeyFetcher is also started.
               if (updateNotRequired) {
                   try {
                       regsdk.sendMessage(Message.obtain(null, 13, "Device Update not required."));
                       Thread.sleep(200);
                       regsdk.sendMessage(Message.obtain(null, 9, "Device Update not required."));
                       // Each edit is committed with apply(), which writes to disk asynchronously.
                       SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
                       SharedPreferences.Editor edt = preferenceManager.edit();
                       edt.putInt(StringDecryptor.decrypt(""), 0);
                       edt.apply();
                       edt = preferenceManager.edit();
                       edt.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                       edt.apply();
                       // Failures in starting CertificateKeyFetcher are swallowed, so they cannot
                       // turn the no-update result into a status report.
                       if (regsdk.isScanning()) {
                           try {
                               String[] params = {StringDecryptor.decrypt(""), ""};
                               new CertificateKeyFetcher(context, params, true).start();
                           } catch (Exception e) {}
                       }
                   } catch (Exception e) {
                       if (Debug.isDebuggerConnected()) e.printStackTrace();
                       reportStatus = true;
                   }
                   // Leaves the check whether or not the preference work threw; reportStatus is
                   // set only when it did.
                   break check;
               }
               // When the USB link is ready, the version comparison and the certificate request
               // are skipped. updateCertificate is cleared, and installUpdate() later receives it
               // as null on this path.
               if (regsdk.isUsbReady()) {
                   Scanner_Device_Service.updateCertificate = null;
                   downloadNeeded = true;
                   break check;
               }

               try {
                   // updateDetails is split into records by one separator and each record into
                   // fields by another. Field 0 is matched against the selected model, field 1 is
                   // compared with the serial number, and fields 2 and 3 are read as URL and
                   // checksum in downloadUpdate(). The limit of -1 keeps trailing empty fields, so
                   // the indexes stay stable.
                   String[] updateInfo = updateDetails.split(StringDecryptor.decrypt(""));

                   boolean needUpdate = false;
                   for (String updateString : updateInfo) {
                       String[] updateDetail = updateString.split(StringDecryptor.decrypt(""), -1);
                       // The model is matched ignoring case, and the first matching record decides
                       // the outcome.
                       if (updateDetail[0].equalsIgnoreCase(regsdk.getSelectedModel())) {
                           if (updateDetail[1].length() < 6) {
                               updateDetail[1] = updateDetail[1] + "";
                           }
                           String[] lastUpdatedDetail = "".split(StringDecryptor.decrypt(""), -1);
                           if (lastUpdatedDetail[0].equalsIgnoreCase(regsdk.getSelectedModel())) {
                               if (lastUpdatedDetail[1].compareTo(updateDetail[1]) > 0) {
                                   updateDetail = "".split(StringDecryptor.decrypt(""), -1);
                               }
                           }
                           // This is a plain lexicographic String.compareTo, not a numeric one.
                           // For equal-length digit strings such as 000105 against 000110 it
                           // follows numeric order, but 9 against 10 counts 9 as larger. A record
                           // with only one field throws here and is handled by the outer catch.
                           if (regsdk.getSerialNumber().compareTo(updateDetail[1]) < 0) {
                               needUpdate = true;
                               break;
                           } else {
                               // The model matched but the listed value is not greater than the
                               // serial number. This gets the same no-update handling as above and
                               // ends the check without a status report.
                               regsdk.sendMessage(Message.obtain(null, 13, "Device Update not required."));
                               Thread.sleep(200);
                               regsdk.sendMessage(Message.obtain(null, 9, "Device Update not required."));
                               SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
                               SharedPreferences.Editor edt = preferenceManager.edit();
                               edt.putInt(StringDecryptor.decrypt(""), 0);
                               edt.apply();
                               edt = preferenceManager.edit();
                               edt.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                               edt.apply();
                               if (regsdk.isScanning()) {
                                   try {
                                       String[] params = {StringDecryptor.decrypt(""), ""};
                                       new CertificateKeyFetcher(context, params, true).start();
                                   } catch (Exception e) {}
                               }
                               break check;
                           }
                       }
                   }
                   // No record matched the selected model, so the check ends silently with neither
                   // flag set and nothing is sent after cleanup.
                   if (!needUpdate) {
                       break check;
                   }

                   String serialFromService;
                   String certFromService;
                   String signatureFromService;
                   String swSerial;
                   try {
                       // Asks the scanner itself through Scanner_Device_Service.sendCommand with a
                       // 15000 ms timeout. A null reply ends the check without a status report.
                       String commandReply = Scanner_Device_Service.sendCommand(StringDecryptor.decrypt(""), false, 15000);
                       if (commandReply == null) {
                           break check;
                       }
                       try {
                           // Pauses 100 ms before the reply is used; an interruption of this sleep
                           // is ignored.
                           Thread.sleep(100);
                       } catch (Exception e) {
                       }

                       // The reply must split into at least three parts. Fewer parts throw
                       // ArrayIndexOutOfBoundsException, which the catch below turns into a silent
                       // exit.
                       String[] replyParts = commandReply.split(StringDecryptor.decrypt(""));
                       serialFromService = replyParts[0].trim();
                       certFromService = replyParts[1].trim();
                       signatureFromService = replyParts[2].trim();
                       // swSerial comes from the stored deviceInfo, not from the command reply.
                       swSerial = Scanner_Device_Service.deviceInfo.getSerialNo();
                   } catch (Exception e) {
                       if (Debug.isDebuggerConnected()) e.printStackTrace();
                       break check;
                   }

                   // The second request carries the three reply parts, the stored serial and the
                   // selected model. ksoap2 writes properties in the order they are added, so the
                   // order of the blocks below is the order on the wire.
                   SoapObject request = new SoapObject("http://update-service.example/UPDATE_SRVC/", StringDecryptor.decrypt(""));

                   PropertyInfo propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   propertyInfo.setValue(serialFromService);
                   propertyInfo.setType(String.class);
                   request.addProperty(propertyInfo);

                   propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   propertyInfo.setValue(certFromService);
                   propertyInfo.setType(String.class);
                   request.addProperty(propertyInfo);

                   propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   propertyInfo.setValue(swSerial);
                   propertyInfo.setType(String.class);
                   request.addProperty(propertyInfo);

                   propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   propertyInfo.setValue(signatureFromService);
                   propertyInfo.setType(String.class);
                   request.addProperty(propertyInfo);

                   propertyInfo = new PropertyInfo();
                   propertyInfo.setName(StringDecryptor.decrypt(""));
                   propertyInfo.setValue(regsdk.getSelectedModel());
                   propertyInfo.setType(String.class);
                   request.addProperty(propertyInfo);

                   // Create envelope
                   envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                   envelope.dotNet = true;
                   // Set output SOAP object
                   envelope.setOutputSoapObject(request);

                   // Builds the host and path with the same split used for the first call,
                   // including the same exception when the marker is missing.
                   try {
                       String webUrl = "https://www.update-service.example/fm220_device_update_service/UpdateService.asmx".toLowerCase().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "");
                       String url = webUrl.substring(webUrl.indexOf(StringDecryptor.decrypt("")));
                       String host = webUrl.substring(0, webUrl.indexOf(StringDecryptor.decrypt("")));
                       SoapTransport androidHttpTransport = new SoapTransport( host, url );
                       androidHttpTransport.call("http://update-service.example/UPDATE_SRVC/" + StringDecryptor.decrypt(""), envelope);

                       try {
                           SoapPrimitive getResult = (SoapPrimitive) envelope.getResponse();
                           // A reply containing neither of two markers is decoded from Base64 and
                           // kept in the static updateCertificate. installUpdate() later copies
                           // 256 bytes from offset 32 of it in one branch.
                           if (getResult != null) {
                               String responseText = getResult.toString();
                               if (!responseText.contains(StringDecryptor.decrypt("")) && !responseText.contains(StringDecryptor.decrypt(""))) {
                                   Scanner_Device_Service.updateCertificate = Base64.decode(responseText, Base64.NO_WRAP);
                               } else {
                                   // The reply says no update is needed. The preferences are reset
                                   // as in the other no-update paths, and because the certificate
                                   // stays null, a status report follows.
                                   Scanner_Device_Service.updateCertificate = null;
                                   regsdk.sendMessage(Message.obtain(null, 13, "Device Update not required."));
                                   Thread.sleep(200);
                                   regsdk.sendMessage(Message.obtain(null, 9, "Device Update not required."));
                                   SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
                                   SharedPreferences.Editor edt = preferenceManager.edit();
                                   edt.putInt(StringDecryptor.decrypt(""), 0);
                                   edt.apply();
                                   edt = preferenceManager.edit();
                                   edt.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                                   edt.apply();
                               }
                           } else {
                               Scanner_Device_Service.updateCertificate = null;
                           }
                       } catch (Exception e) {
                           Scanner_Device_Service.updateCertificate = null;
                           if (Debug.isDebuggerConnected()) e.printStackTrace();
                       }
                   } catch (Exception e) {
                       // A transport failure marks the server as unreachable and leaves the
                       // certificate null.
                       Scanner_Device_Service.updateCertificate = null;
                       if (Debug.isDebuggerConnected()) e.printStackTrace();
                       Scanner_Device_Service.serverReachable = false;
                       regsdk.sendMessage(Message.obtain(null, 12, "Can not connect to server."));
                   }
                   // The outcome of the second call is carried only by updateCertificate: a
                   // non-null value means download, and any other result, including the "not
                   // required" reply, reports status.
                   if (Scanner_Device_Service.updateCertificate != null) {
                       downloadNeeded = true;
                   } else {
                       reportStatus = true;
                   }
               } catch (Exception e) {
                   // Catches anything else in the comparison branch, such as a record too short to
                   // index, and reports status.
                   if (Debug.isDebuggerConnected()) e.printStackTrace();
                   reportStatus = true;
               }
           }
       } finally {
           // When a download follows, busy stays set, so no other operation can start between the
           // lock release and downloadUpdate() setting busy again.
           if (!downloadNeeded) {
               regsdk.setBusy(false);
           }
           // The device lock is released on every path, so the download and install steps run
           // without it.
           Scanner_Device_Service.deviceLock.unlock();
           // The scanning flag is cleared on every exit from the check.
           regsdk.setScanning(false);
       }
       // These calls run after the finally block, so they happen with the lock already released.
       if (downloadNeeded) {
           downloadUpdate();
       } else if (reportStatus) {
           // The message payload is the shared deviceInfo object itself.
           regsdk.sendMessage(Message.obtain(null, 1, Scanner_Device_Service.deviceInfo));
       }
   }

   /**
    * Finds the download URL and checksum for the selected model in updateDetails. A cached file
    * with a matching checksum is reused; otherwise the file is downloaded with HttpURLConnection.
    * Any path that ends without a ready file clears busy and the USB-ready flag in the finally
    * block and then sends deviceInfo. A ready file goes on to installUpdate() with busy still set.
    */
   protected void downloadUpdate() {
       // Without a context no files can be placed, so the busy flag left set by work() is cleared
       // here.
       if (context == null) {
           regsdk.setBusy(false);
           return;
       }
       boolean updateFileReady = false;
       try {
           regsdk.setBusy(true);
           regsdk.sendMessage(Message.obtain(null, 9, "Updating Scanner..."));
           // With no parsed details nothing is attempted, updateFileReady stays false, and the
           // finally block and the status message still run.
           if (updateDetails != null) {
               String[] updateInfo = updateDetails.split(StringDecryptor.decrypt(""));

               String serverUrl = "";
               // The static checksum is reset before the search, so no value from an earlier run
               // remains.
               Scanner_Device_Service.updateChecksum = "";
               for (String updateString : updateInfo) {
                   String[] updateDetail = updateString.split(StringDecryptor.decrypt(""), -1);
                   if (updateDetail[0].equalsIgnoreCase(regsdk.getSelectedModel())) {
                       if (updateDetail[1].length() < 6) {
                           updateDetail[1] = updateDetail[1] + "";
                       }
                       String[] lastUpdatedDetail = "".split(StringDecryptor.decrypt(""), -1);
                       if (lastUpdatedDetail[0].equalsIgnoreCase(regsdk.getSelectedModel())) {
                           if (lastUpdatedDetail[1].compareTo(updateDetail[1]) > 0) {
                               updateDetail = "".split(StringDecryptor.decrypt(""), -1);
                           }
                       }
                       // Fields 2 and 3 of the first record for the model are read. A record with
                       // fewer than four fields throws, and the outer catch ends the method
                       // without installing.
                       serverUrl = updateDetail[2];
                       Scanner_Device_Service.updateChecksum = updateDetail[3];
                       break;
                   }
               }
               // A URL shorter than 6 characters, which includes the case where no record matched,
               // stops here. This return still passes through the finally block.
               if (serverUrl.length() < 6) {
                   return;
               }
               try {
                   // The update folder lives under the app's private files directory.
                   final File updateFolder = new File(context.getFilesDir(), StringDecryptor.decrypt(""));
                   if (!updateFolder.exists()) {
                       if (!updateFolder.mkdirs()) {
                           regsdk.sendMessage(Message.obtain(null, 12, "Error create directory"));
                           try {
                               Thread.sleep(1500);
                           } catch (Exception e) {
                           }
                           return;
                       }
                   }

                   boolean file_Available = false;
                   // The file name is the URL text after the last separator. If the separator is
                   // absent, lastIndexOf gives -1 and the whole URL is used. Lower-casing with
                   // Locale.ROOT keeps the name independent of the device locale.
                   updateFile = new File(updateFolder, serverUrl.substring(serverUrl.lastIndexOf(StringDecryptor.decrypt("")) + 1).toLowerCase(Locale.ROOT));
                   if (updateFile.exists()) {

                       // available() on a FileInputStream reports the remaining file length, so
                       // the whole file is read in one call. The checksum is computed only when
                       // that single read returns the full size, and a match lets the cached file
                       // be reused without a download.
                       InputStream inputStream = new FileInputStream(updateFile);
                       int size = inputStream.available();
                       byte[] buffer = new byte[size];
                       String data = "";
                       if (inputStream.read(buffer, 0, size) >= size) {
                           data = Scanner_Device_Service.computeChecksum(buffer);
                       }
                       inputStream.close();
                       if (data.equals(Scanner_Device_Service.updateChecksum)) file_Available = true;
                   }

                   if (!file_Available) {
                       regsdk.sendMessage(Message.obtain(null, 12, "Pls Wait Downloading..."));
                       // The connection is opened before the old file is deleted, so a connection
                       // failure leaves the cached file in place and is handled by the outer
                       // catch.
                       URL url = new URL(serverUrl);
                       HttpURLConnection con = (HttpURLConnection) url.openConnection();
                       con.setRequestMethod(StringDecryptor.decrypt(""));
                       con.connect();
                       try {
                           if (updateFile.exists() && !updateFile.delete()) {
                               regsdk.sendMessage(Message.obtain(null, 12, "old file delete error..."));
                               try {
                                   Thread.sleep(1500);
                               } catch (Exception e) {
                               }
                               return;
                           }
                           if (!updateFile.createNewFile()) {
                               regsdk.sendMessage(Message.obtain(null, 12, "create new file error..."));
                               try {
                                   Thread.sleep(1500);
                               } catch (Exception e) {
                               }
                               return;
                           }
                           FileOutputStream fos = new FileOutputStream(updateFile);
                           InputStream is = con.getInputStream();
                           byte[] buffer = new byte[1024];
                           int bytesRead;
                           // Copies the body in 1024-byte chunks until end of stream. The checksum
                           // of the result is checked in installUpdate().
                           while ((bytesRead = is.read(buffer)) != -1) {
                               fos.write(buffer, 0, bytesRead);
                           }
                           fos.close();
                           is.close();
                           // Set only after both streams are closed, so a partial copy never
                           // counts as ready.
                           updateFileReady = true;
                       } catch (Exception e) {
                           if (Debug.isDebuggerConnected()) e.printStackTrace();
                           regsdk.sendMessage(Message.obtain(null, 12, StringDecryptor.decrypt("") + e.getMessage()));
                           try {
                               Thread.sleep(1500);
                           } catch (InterruptedException e1) {
                           }
                       }
                   } else updateFileReady = true;
               } catch (Exception e) {
                   if (Debug.isDebuggerConnected()) e.printStackTrace();
                   regsdk.sendMessage(Message.obtain(null, 12, StringDecryptor.decrypt("") + e.getMessage()));
                   try {
                       Thread.sleep(1500);
                   } catch (InterruptedException e1) {
                   }
               }
           }
       } catch (Exception e) {
           if (Debug.isDebuggerConnected()) e.printStackTrace();
       } finally {
           // On every failure path the USB-ready flag is also cleared along with busy.
           if (!updateFileReady) {
               regsdk.setBusy(false);
               regsdk.setUsbReady(false);
           }
       }
       // installUpdate() runs after the finally block with busy still set, and it clears busy
       // itself.
       if (updateFileReady) {
           installUpdate();
           return;
       }
       regsdk.sendMessage(Message.obtain(null, 1, Scanner_Device_Service.deviceInfo));
   }

   /**
    * Checks the whole zip's checksum, unpacks it into a folder derived from updateFile, and picks
    * out a firmware entry and an optional manifest entry. Each is verified against a 128-byte
    * block read from its own file. The method then either tells the user an update is available or
    * flashes through CertState. The outer finally block clears busy on every exit past the guards.
    */
   protected void installUpdate() {
       if (context == null) {
           regsdk.setBusy(false);
           return;
       }
       if (!regsdk.getMatchedName().equals("") && !regsdk.getMatchedName().equals("")) {
           regsdk.setBusy(false);
           return;
       }
       try {
           regsdk.setBusy(true);
           regsdk.sendMessage(Message.obtain(null, 12, "Verifying Downloaded files..."));
           String data = "";

           // The checksum must equal the updateChecksum set by downloadUpdate(). On a mismatch the
           // zip is deleted near the end of the method, so the next run downloads it again.
           InputStream is = new FileInputStream(updateFile);
           int size = is.available();
           byte[] buffer = new byte[size];
           if (is.read(buffer, 0, size) >= size) {
               data = Scanner_Device_Service.computeChecksum(buffer);
           }
           is.close();
           if (data.equals(Scanner_Device_Service.updateChecksum)) {
               ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(updateFile)));
               ZipEntry ze;
               byte b[] = new byte[1024];
               int readbyte;
               String firmwareFile = null, manifestFile = null;
               // Every entry name is tested against both patterns, and a later match overwrites an
               // earlier one, so the last matching entry wins.
               while ((ze = zipIn.getNextEntry()) != null) {
                   String filename = ze.getName();
                   if (filename.contains(regsdk.getSelectedFirmware() + StringDecryptor.decrypt("") ) && filename.contains(StringDecryptor.decrypt(""))) {
                       firmwareFile = filename.replace(StringDecryptor.decrypt(""), "");
                   }
                   if (filename.contains(regsdk.getSelectedFirmware() + StringDecryptor.decrypt("")) && filename.contains(StringDecryptor.decrypt(""))) {
                       manifestFile = filename.replace(StringDecryptor.decrypt(""), "");
                   }

                   // The unzip folder is created on the first entry. If it cannot be created,
                   // extraction stops and the later file opens fail.
                   File unzipFiles = new File(updateFile.toString().replace(StringDecryptor.decrypt(""), ""));
                   boolean status = unzipFiles.exists();
                   if (!status) status = unzipFiles.mkdirs();
                   if (!status) break;
                   final File unzipFolder = unzipFiles;

                   if (!ze.isDirectory()) {

                       filename = updateFile.toString().replace(StringDecryptor.decrypt(""), "") + StringDecryptor.decrypt("") + filename;

                       unzipFiles = new File(filename);
                       // Entries whose resolved path leaves the unzip folder, such as ../x, are
                       // skipped and not written.
                       if (!isInsideFolder(unzipFolder, unzipFiles)) {
                           zipIn.closeEntry();
                           continue;
                       }

                       // An existing file is deleted before writing. If the delete fails, that
                       // entry's contents are not extracted.
                       if (!unzipFiles.exists() || unzipFiles.delete()) {
                           FileOutputStream fos = new FileOutputStream(filename);
                           while ((readbyte = zipIn.read(b)) != -1) {
                               fos.write(b, 0, readbyte);
                           }
                           fos.close();
                       }
                       zipIn.closeEntry();
                   } else {
                       filename = updateFile.toString().replace(StringDecryptor.decrypt(""), "") + StringDecryptor.decrypt("") + filename;
                       unzipFiles = new File(filename);
                       if (!isInsideFolder(unzipFolder, unzipFiles)) {
                           zipIn.closeEntry();
                           continue;
                       }
                       // A directory entry that cannot be created stops extraction.
                       status = unzipFiles.isDirectory() || unzipFiles.mkdirs();
                       if (status == false) break;
                   }
               }
               zipIn.close();

               // MNF, ds and dFds record the three checks on the firmware files, and the install
               // proceeds only when all three are true.
               boolean MNF = false, ds, dFds = false;
               // Each signature file holds a 32-byte key followed by three expected 32-byte digests
               buffer = new byte[32];
               byte[] buffer1 = new byte[32];
               byte[] buffer2 = new byte[32];
               byte[] buffer3 = new byte[32];
               try {
                   // The first file's Base64 content must decode to at least 128 bytes: a 32-byte
                   // key followed by three expected digests. A shorter block makes arraycopy
                   // throw, and a null firmwareFile becomes the text "null" in the path, so the
                   // open fails. Both cases end in the catch below.
                   String unzipPath = updateFile.toString().replace(StringDecryptor.decrypt(""), "");
                   is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + firmwareFile + StringDecryptor.decrypt("") );
                   int fileSize = is.available();
                   b = new byte[fileSize];
                   size = is.read(b, 0, fileSize);
                   is.close();
                   b = Base64.decode(b, Base64.NO_WRAP);
                   if (b != null) {
                       if (size == fileSize) {
                           System.arraycopy(b, 0, buffer, 0, 32);
                           System.arraycopy(b, 32, buffer1, 0, 32);
                           System.arraycopy(b, 64, buffer2, 0, 32);
                           System.arraycopy(b, 96, buffer3, 0, 32);
                       }
                   }
                   is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + firmwareFile + StringDecryptor.decrypt(""));
                   fileSize = is.available();
                   b = new byte[fileSize];
                   size = is.read(b, 0, fileSize);
                   is.close();
                   // computeDigest returns a String, which is compared with the Base64 text of the
                   // expected digest. The second file is checked twice: once after Base64-decoding
                   // its content against buffer1, and once as raw bytes against buffer2.
                   if ((Scanner_Device_Service.computeDigest(buffer, Base64.decode(b, Base64.NO_WRAP)).equals(Base64.encodeToString(buffer1, Base64.NO_WRAP))) && (size == fileSize)) {
                       MNF = true;
                   }
                   ds = Scanner_Device_Service.computeDigest(buffer, b).equals(Base64.encodeToString(buffer2, Base64.NO_WRAP));

                   is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + firmwareFile + StringDecryptor.decrypt("") );
                   fileSize = is.available();
                   b = new byte[fileSize];
                   size = is.read(b, 0, fileSize);
                   is.close();
                   // The third file is checked as raw bytes against buffer3, with its own
                   // full-read condition.
                   if ((Scanner_Device_Service.computeDigest(buffer, b).equals(Base64.encodeToString(buffer3, Base64.NO_WRAP))) && (size == fileSize)) {
                       dFds = true;
                   }
                   // The manifest goes through the same three checks with its own key block. Any
                   // failure deletes the zip and forces MNF to false, which fails the whole
                   // install.
                   if (manifestFile != null) {
                       boolean manifestMnf = false, manifestDs, manifestDfs = false;
                       byte[] mBuffer = new byte[32];
                       byte[] mBuffer1 = new byte[32];
                       byte[] mBuffer2 = new byte[32];
                       byte[] mBuffer3 = new byte[32];
                       is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + manifestFile + StringDecryptor.decrypt(""));
                       fileSize = is.available();
                       b = new byte[fileSize];
                       size = is.read(b, 0, fileSize);
                       is.close();
                       b = Base64.decode(b, Base64.NO_WRAP);
                       if (b != null) {
                           if (size == fileSize) {
                               System.arraycopy(b, 0, mBuffer, 0, 32);
                               System.arraycopy(b, 32, mBuffer1, 0, 32);
                               System.arraycopy(b, 64, mBuffer2, 0, 32);
                               System.arraycopy(b, 96, mBuffer3, 0, 32);
                           }
                       }
                       is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + manifestFile + StringDecryptor.decrypt(""));
                       fileSize = is.available();
                       b = new byte[fileSize];
                       size = is.read(b, 0, fileSize);
                       is.close();
                       if ((Scanner_Device_Service.computeDigest(mBuffer, Base64.decode(b, Base64.NO_WRAP)).equals(Base64.encodeToString(mBuffer1, Base64.NO_WRAP))) && (size == fileSize)) {
                           manifestMnf = true;
                       }
                       manifestDs = Scanner_Device_Service.computeDigest(mBuffer, b).equals(Base64.encodeToString(mBuffer2, Base64.NO_WRAP));

                       is = new FileInputStream(unzipPath + StringDecryptor.decrypt("") + manifestFile + StringDecryptor.decrypt("") );
                       fileSize = is.available();
                       b = new byte[fileSize];
                       size = is.read(b, 0, fileSize);
                       is.close();
                       if ((Scanner_Device_Service.computeDigest(mBuffer, b).equals(Base64.encodeToString(mBuffer3, Base64.NO_WRAP))) && (size == fileSize)) {
                           manifestDfs = true;
                       }
                       if (!manifestMnf || !manifestDs || !manifestDfs) {
                           if (updateFile.exists() && !updateFile.delete()) {
                               regsdk.sendMessage(Message.obtain(null, 12, "File delete failed.."));
                           }
                           MNF = false;
                       }
                   }
                   if (MNF && ds && dFds) {
                       // On the USB-ready path the SDK is marked connected and the manifest is
                       // dropped, so only the firmware is flashed.
                       if (regsdk.isUsbReady()) {
                           regsdk.setSdkConnected(true);
                           manifestFile = null;
                       }
                       // Without an SDK connection the user is only told an update is available,
                       // and the method returns with the unpacked files kept.
                       if (!regsdk.isSdkConnected()) {
                           regsdk.sendMessage(Message.obtain(null, 13, "Scanner update available. Use Device update Option."));
                           Thread.sleep(200);
                           regsdk.sendMessage(Message.obtain(null, 12, "Scanner update available.  Use Device update Option."));
                           Thread.sleep(200);
                           regsdk.sendMessage(Message.obtain(null, 1, Scanner_Device_Service.deviceInfo));
                           Thread.sleep(500);
                       }
                       if (regsdk.isSdkConnected()) {

                           try {
                               // The current time is stored before flashing starts.
                               SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
                               SharedPreferences.Editor edt = preferenceManager.edit();
                               edt.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                               edt.apply();
                               regsdk.sendMessage(Message.obtain(null, 12, "Applying Scanner update. Keep Scanner connected!"));
                               Thread.sleep(50);
                               CertState machine  = null;
                               // In one branch, 256 bytes from offset 32 of updateCertificate are
                               // passed, which needs at least 288 bytes or arraycopy throws.
                               // Otherwise the whole array is passed, and it is null after the
                               // USB-ready path in work().
                               if (regsdk.getMatchedName().equals("") && Scanner_Device_Service.updateCertificate != null) {
                                   byte[] certbytes = new byte[256];
                                   System.arraycopy(Scanner_Device_Service.updateCertificate, 32, certbytes, 0, 256);
                                   machine = new CertState(buffer, certbytes);
                               } else machine = new CertState(buffer, Scanner_Device_Service.updateCertificate);
                               boolean updated = false;
                               if (manifestFile != null) {
                                   // flashFirmware receives the firmware path inside the unzip
                                   // folder, the context, and the manifest path or null.
                                   updated = machine.flashFirmware(updateFile.toString().replace(StringDecryptor.decrypt(""), "") + StringDecryptor.decrypt("") + firmwareFile, context, updateFile.toString().replace(StringDecryptor.decrypt(""), "") + StringDecryptor.decrypt("") + manifestFile);

                               } else
                                   updated = machine.flashFirmware(updateFile.toString().replace(StringDecryptor.decrypt(""), "") + StringDecryptor.decrypt("") + firmwareFile, context, null);
                               regsdk.setBusy(false);
                               if (!updated) {
                                   regsdk.sendMessage(Message.obtain(null, 12, "Scanner not updated.."));
                                   Thread.sleep(500);
                                   regsdk.sendMessage(Message.obtain(null, 1, Scanner_Device_Service.deviceInfo));
                                   Thread.sleep(500);
                               } else {
                                   // After a successful flash, Scanner_Device_Service is notified
                                   // and the int preference is reset to 0.
                                   Scanner_Device_Service.onScannerUpdated();
                                   regsdk.sendMessage(Message.obtain(null, 12, "Scanner update success"));
                                   edt = preferenceManager.edit();
                                   edt.putInt(StringDecryptor.decrypt(""), 0);
                                   edt.apply();
                                   Thread.sleep(500);


                                   regsdk.sendMessage(Message.obtain(null, 9, "Scanner update success"));
                                   Thread.sleep(500);
                               }
                           } finally {
                               // Busy and the SDK-connected flag are cleared whether flashing
                               // succeeded, failed or threw.
                               regsdk.setBusy(false);
                               regsdk.setSdkConnected(false);
                           }
                       }
                       return;
                   }
                   // A failed verification deletes the zip, so the next run downloads it again.
                   if (updateFile.exists() && !updateFile.delete()) {
                       regsdk.sendMessage(Message.obtain(null, 12, "File delete failed.."));
                   }
                   return;
               } catch (Exception e) {
                   // Any exception during verification or flashing is logged. The zip is not
                   // deleted on this path, and the outer finally block still clears busy.
                   Scanner_Device_Service.logError(StringDecryptor.decrypt(""), e);
                   return;
               }
           }
           // Reached only on a checksum mismatch of the whole zip.
           if (updateFile.exists() && !updateFile.delete()) {
               regsdk.sendMessage(Message.obtain(null, 12, "File delete failed.."));
           }
       } catch (IOException e) {
           // Catches IOException from reading the zip for its checksum and logs it.
           Scanner_Device_Service.logError(StringDecryptor.decrypt(""), e);
       } finally {
           regsdk.setBusy(false);
       }
   }

   /**
    * Compares canonical paths, which resolve .. and symbolic links, so a path like unzip/../../x
    * ends up outside the folder and fails. Appending the separator stops a sibling with a matching
    * prefix from passing: with base /data/upd, the path /data/update/x does not start with
    * /data/upd/. The folder itself counts as inside.
    */
   private static boolean isInsideFolder(File folder, File target) throws IOException {
       String base = folder.getCanonicalPath();
       String path = target.getCanonicalPath();
       String prefix = base.endsWith(File.separator) ? base : base + File.separator;
       return path.equals(base) || path.startsWith(prefix);
   }

}
