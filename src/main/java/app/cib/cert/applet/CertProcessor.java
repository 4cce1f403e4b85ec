/*
 * Drives a PKCS#11 token through modal dialogs. Each token operation loads the module with
 * SlotReader and lists the slots. It then asks for a slot and PIN in Form_InputPin, logs in
 * through TokenReader, and lets the user pick a certificate in Form_SelectCert. Finally it either
 * keeps that certificate or signs with its private key. Signing hashes the data with SHA-1 in
 * Java, wraps the digest with toDigestInfo and has the token apply raw CKM_RSA_PKCS, so verifyData
 * can check the result with the standard SHA1WithRSA engine. Each token operation finalizes the
 * module in its finally block, so the next call starts again from init. The selected certificate's
 * bytes stay in certContent for getCert, and failures come back as -1 or null after being logged.
 */
package app.cib.cert.applet;

import app.cib.cert.utils.CertException;
import app.cib.cert.utils.KeyAndCertificate;
import app.cib.cert.utils.RBFactory;
import app.cib.cert.utils.Utils;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JOptionPane;

public class CertProcessor {
    /**
     * Library name handed to SlotReader at the start of every token operation.
     */
    private String pkcs11Module;
    
    /**
     * Set by whichever operation ran last and finalized in that operation's finally block; null
     * until an operation obtains it.
     */
    private Module pkcs11ModuleObj = null;
    /**
     * Assigned only in selCert, so getCertInfo works only after selCert reached its decode step.
     */
    private CertReader certReader = null;
    /**
     * Raw certificate bytes, set by selCert from the chosen entry and by both signing paths from
     * the signing certificate.
     */
    private byte[] certContent = null;
    
    private RBFactory rb = null;
    /**
     * Message bundle looked up with the error codes carried by CertException.
     */
    private RBFactory rbError = null;
    
    public CertProcessor(String moduleName){
        pkcs11Module = moduleName;
        rb = RBFactory.getInstance("applet_message");
        rbError = RBFactory.getInstance("applet_error");

    }
    /**
     * Delegates to the reader that selCert filled.
     */
    public String getCertInfo(int i){
        return certReader.getCertInfo(i);
    }
    
    /**
     * Hex form of certContent via Utils.bytes2HexStr, which the applet's main method passes to
     * CertReader.decodeUserCert.
     */
    public String getCert(){
        if (certContent == null){
            return null;
        }
        else{
            return Utils.bytes2HexStr(certContent);
        }
        
    }
    
    /**
     * Because the dialog is modal, show returns only after the user closes it, so the caller can
     * read the return value and selection from the returned form.
     */
    private Form_SelectCert showFormSelectCert(String[] certSubjectArray){
        Form_SelectCert frmSelectCert = new Form_SelectCert();
                        
        frmSelectCert.setModal(true);
        frmSelectCert.pack();
        // pack runs first, then the fixed 400 by 200 size overrides the packed size, and fsize
        // below reads that fixed size.
        frmSelectCert.setSize(400, 200);

        Point ppos = frmSelectCert.getParent().getLocation();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension psize = toolkit.getScreenSize();
        Dimension fsize = frmSelectCert.getSize();
        // Centres the form on the screen, offset by the parent's location; for example, a parent
        // at (0,0), a 1280 by 1024 screen and the 400 by 200 form give (440, 412).
        int x = ppos.x + (psize.width-fsize.width)/2;
        int y = ppos.y + (psize.height-fsize.height)/2;
        frmSelectCert.setLocation(x,y);
        frmSelectCert.setTitle("SELECT CERT");
        

        //update cert info in form
        frmSelectCert.setCertList(certSubjectArray);
       
        frmSelectCert.show();
        
        return frmSelectCert;
    }
    
    /**
     * Same sizing and centring as the certificate picker; callers read getReturnValue,
     * getSelectedSlot and getInputedPin after show returns.
     */
    private Form_InputPin showFormInputPin(String[] slotNameArray){
        Form_InputPin frmInputPin = new Form_InputPin();
        
        frmInputPin.setModal(true);
        frmInputPin.pack();
        frmInputPin.setSize(400, 200);

        Point ppos = frmInputPin.getParent().getLocation();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension psize = toolkit.getScreenSize();
        Dimension fsize = frmInputPin.getSize();
        int x = ppos.x + (psize.width-fsize.width)/2;
        int y = ppos.y + (psize.height-fsize.height)/2;
        frmInputPin.setLocation(x,y);
        frmInputPin.setTitle("SMART CARD LOGIN");

        //set slot list in form
        frmInputPin.setSlotList(slotNameArray);

        //UI: show pin input dialog
        frmInputPin.show();
        
        return frmInputPin;
    }
    
    
    /**@return int 
    * 0: sucess
    * -1: failure
    */
    public int loadModule(){
        // Only initialises the module and releases it again in finally; no dialog appears, errors
        // go only to the console, and 0 is returned once finally has run.
        try{
            //Load pkcs library module
            SlotReader slotReader = new SlotReader(pkcs11Module);
            slotReader.init();
            this.pkcs11ModuleObj = slotReader.getPkcs11Module();
            
        }
        catch(CertException e){
            // The error code is a key into the applet_error bundle; keys the bundle does not
            // define fall back to "Error not defined".
            String errorCode = e.getErrorCode();
            String errMsg = rbError.getString(errorCode, "Error not defined");
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            return -1;
        }
        catch(Exception ex){
            ex.printStackTrace();
            // Any other exception is reported under the generic code.
            String errorCode = "err.cert.CommonError";
            String errMsg = rbError.getString(errorCode);
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            return -1;
        }
        finally{
            // Runs on success and failure alike; if init threw before a module was obtained, this
            // call throws and the exception is caught below.
            try{
                //Finalize module
                pkcs11ModuleObj.finalize(null);
            }
            catch(Exception ex){
                System.err.println("Error finalizing PKCS11 Module");
                ex.printStackTrace();
            }
        }
        return 0;
    }
   
    /**@return int 
    * 0: sucess
    * -1: failure
    */
    public int selCert(){
        // Returns 0 only when a certificate was chosen and decoded; a missing slot, a cancel, or a
        // login or decode failure is shown to the user and gives -1.
        try{
            //Step 1: Read slots (including get pkcs library module), show slot name as list
            SlotReader slotReader = new SlotReader(pkcs11Module);
            slotReader.init();
            this.pkcs11ModuleObj = slotReader.getPkcs11Module();
            
            // init must come first; the slot names and the slot map are read only after readSlots
            // has run.
            slotReader.readSlots();

            String[] slotNameArray = slotReader.getSlotNameArray();
            // Passed to TokenReader together with the slot name the user picks, so that name must
            // come from slotNameArray.
            Map slotMap = slotReader.getSlotMap();
            
            // An empty slot list stops the process before any dialog opens, reported as NoSlot.
            if ((slotNameArray == null)||(slotNameArray.length==0)){
                throw new CertException("err.cert.NoSlot");
            }
            
            //Step 2: Login slot by entering pin, if login success, read certificate as list
            Form_InputPin frmInputPin = this.showFormInputPin(slotNameArray);
            int userReturnValue = frmInputPin.getReturnValue();
            //return value 1 means the user cancelled
            if (userReturnValue != 1){
                //--get parameters
                String selectedSlot = frmInputPin.getSelectedSlot();
                String inputedPin = frmInputPin.getInputedPin();
                                
                //--login
                TokenReader tokenReader = new TokenReader(slotMap, selectedSlot);
                // Uses the PIN typed in the dialog; any exception from login falls through to the
                // catch blocks below.
                Session session = tokenReader.login(inputedPin);
                // Fills the subject list for the picker and a map keyed by those subjects, whose
                // values Step 4 casts to byte[].
                tokenReader.readCerts(session);
                
                String[] certSubjectArray = tokenReader.getCertSubjectArray();
                Map certMap = tokenReader.getCertMap();
                
                //try to finalize session
                try {
                    //finalize session
                    session.closeSession();
                }
                catch(Exception ex){
                    System.err.println("Error finalizing session");
                    ex.printStackTrace();
                }
                
                //Step 3: User select a certificate
                String userSelectedCertString = "";
                // The session is already closed when the picker opens; certMap holds everything
                // Step 4 needs, so the session is not used again.
                Form_SelectCert frmSelectCert = this.showFormSelectCert(certSubjectArray);
                
                userReturnValue = frmSelectCert.getReturnValue();
                if (userReturnValue != 1){
                    userSelectedCertString = frmSelectCert.getSelectedCert();
                }
                else{
                    // Cancelling the picker reports the same UserCancel code as cancelling the PIN
                    // dialog.
                    throw new CertException("err.cert.UserCancel");
                }
                
                //Step 4: Get certificate to certificate reader
                try {
                    certReader = new CertReader();
                    // The bytes are kept in certContent before decoding, so getCert still returns
                    // them if decoding then fails.
                    certContent = (byte[])certMap.get(userSelectedCertString);
                    certReader.decodeUserCert(Utils.bytes2HexStr(certContent));
                }
                catch(Exception ex){
                    // Any failure in lookup or decoding is reported as CertDecodeError.
                    throw new CertException("err.cert.CertDecodeError");
                }
            }
            else{
                throw new CertException("err.cert.UserCancel");
            }
            
            
        }
        catch(CertException e){
            String errorCode = e.getErrorCode();
            String errMsg = rbError.getString(errorCode, "Error not defined");
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            // Unlike loadModule, this method also shows the localised message to the user in a
            // message box.
            JOptionPane.showMessageDialog(null, errMsg);
            
            return -1;
        }
        catch(Exception ex){
            ex.printStackTrace();
            String errorCode = "err.cert.CommonError";
            String errMsg = rbError.getString(errorCode);
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            JOptionPane.showMessageDialog(null, errMsg);
            
            return -1;
        }
        finally {
            // The module is finalized on every exit, including after a successful selection, so
            // getCert and getCertInfo afterwards rely only on data held in this object.
            try{
                //Finalize module
                pkcs11ModuleObj.finalize(null);
            }
            catch(Exception ex){
                System.err.println("Error finalizing PKCS11 Module");
                ex.printStackTrace();
            }
        }
        
        return 0;
    }
    /**
     * Returns the hex RSA signature over the SHA-1 digest of data, made on the token with the
     * chosen certificate's private key, or null on any failure or cancel; certContent ends up
     * holding that certificate.
     */
    public String signData(String data){
        try{
            //Step 1: Read slots (including get pkcs library module), show slot name as list
            SlotReader slotReader = new SlotReader(pkcs11Module);
            slotReader.init();
            this.pkcs11ModuleObj = slotReader.getPkcs11Module();
            
            slotReader.readSlots();

            String[] slotNameArray = slotReader.getSlotNameArray();
            Map slotMap = slotReader.getSlotMap();
            
            if ((slotNameArray == null)||(slotNameArray.length==0)){
                throw new CertException("err.cert.NoSlot");
            }
            
            //Step 2: Login slot by entering pin, if login success, read certificate as list
            Form_InputPin frmInputPin = this.showFormInputPin(slotNameArray);
            int userReturnValue = frmInputPin.getReturnValue();
            //return value 1 means the user cancelled
            if (userReturnValue != 1){
                //--get parameters
                String selectedSlot = frmInputPin.getSelectedSlot();
                String inputedPin = frmInputPin.getInputedPin();
                
                //--choose token
                TokenReader tokenReader = new TokenReader(slotMap, selectedSlot);
                // The token is fetched before login so its mechanisms can be checked first, and a
                // token without a suitable mechanism is rejected without using the PIN.
                Token token = tokenReader.getToken();
                
                //--get RSA_PKCS mechanism support
                HashSet supportedMechanisms = new HashSet();
                MechanismInfo signatureMechanismInfo = null;
                try {
                    supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
                    // Requires both that raw CKM_RSA_PKCS is listed and that its info allows
                    // signing; a listed mechanism that cannot sign is rejected by the check below.
                    if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS))) {
                        signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS));
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    // Errors while querying the token map to the same code as a missing mechanism.
                    throw new CertException("err.cert.MechanismNotSupport");
                }
                if ((signatureMechanismInfo == null)||(!signatureMechanismInfo.isSign())){
                    throw new CertException("err.cert.MechanismNotSupport");
                }

                //--login
                Session session = tokenReader.login(inputedPin);
                
                // Passed to readKeyAndCerts as the key template, with only the sign attribute set
                // to true.
                RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
                templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
                
                tokenReader.readKeyAndCerts(session, templateSignatureKey);
                
                String[] certSubjectArray = tokenReader.getCertSubjectArray();
                // Here the map values are KeyAndCertificate entries, not the raw bytes that
                // selCert gets from readCerts.
                Map certMap = tokenReader.getCertMap();
                
                //Step 3: User select a certificate to sign
                String userSelectedCertString = "";
                Form_SelectCert frmSelectCert = this.showFormSelectCert(certSubjectArray);
                
                userReturnValue = frmSelectCert.getReturnValue();
                if (userReturnValue != 1){
                    userSelectedCertString = frmSelectCert.getSelectedCert();
                }
                else{
                    throw new CertException("err.cert.UserCancel");
                }
                
                //Step 4: Sign data
                KeyAndCertificate selectedSignatureKeyAndCert = (KeyAndCertificate)certMap.get(userSelectedCertString);
                
                String signedData = null;
                try {
                    //--get certificate
                    X509PublicKeyCertificate cert = selectedSignatureKeyAndCert.getCertificate();
                    // Stored so getCert returns the signer's certificate for later verification.
                    certContent = cert.getValue().getByteArrayValue();
                    
                    //--get key
                    Key signatureKey = selectedSignatureKeyAndCert.getKey();
                
                    // The digest is computed here, not on the token; the bytes hashed are
                    // data.getBytes() in the platform default charset, which verifyData must
                    // match.
                    MessageDigest digestEngine = MessageDigest.getInstance("SHA-1");
                    
                    Mechanism signatureMechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS);

                    //--sign using selected key
                    session.signInit(signatureMechanism, signatureKey);
                    digestEngine.update(data.getBytes());
                    byte[] digest =  digestEngine.digest();
                    // signInit above must come before this call; the token receives the wrapped
                    // 20-byte SHA-1 digest rather than the data itself.
                    byte[] signatureValue = session.sign(toDigestInfo(digest));
                    // Hex-encoded so the signature travels as a string; verifyData turns it back
                    // into bytes with hexStr2Bytes.
                    signedData = Utils.bytes2HexStr(signatureValue);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    // Any failure after the selection, including a selected subject with no map
                    // entry, becomes SignDataError.
                    throw new CertException("err.cert.SignDataError");
                }
                
                //try to finalize session
                try {
                    //finalize session
                    session.closeSession();
                }
                catch(Exception ex){
                    System.err.println("Error finalizing session");
                    ex.printStackTrace();
                }
                
                // Returned from inside the try, so the finally block still finalizes the module
                // before the caller gets the value.
                return signedData;
            }
            else{
                throw new CertException("err.cert.UserCancel");
            }
        }
        catch(CertException e){
            String errorCode = e.getErrorCode();
            String errMsg = rbError.getString(errorCode, "Error not defined");
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            JOptionPane.showMessageDialog(null, errMsg);
            
            // Null covers cancel, a missing slot, an unsupported mechanism, and login and signing
            // errors alike; only the logged and displayed message tells them apart.
            return null;
        }
        catch(Exception ex){
            ex.printStackTrace();
            String errorCode = "err.cert.CommonError";
            String errMsg = rbError.getString(errorCode);
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            JOptionPane.showMessageDialog(null, errMsg);
            
            return null;
        }
        finally {
            try{
                //Finalize module
                pkcs11ModuleObj.finalize(null);
            }
            catch(Exception ex){
                System.err.println("Error finalizing PKCS11 Module");
                ex.printStackTrace();
            }
        }
        
    }

    /**
     * @param String: data format is (data1)<$>(data2)*
     * @return String: data format is (signature1)<$>(signature2)*
     */ 
    public String signMultiData(String data){
        // The input is split on the literal "<$>" separator, and each piece is signed as its own
        // message.
        String[] dataArray = Utils.splitStr(data, "<$>");
        String[] retValArray = this.signMultiDataArray(dataArray);
        // Null means the signing path failed or was cancelled, and it is passed on unchanged.
        if (retValArray == null){
            return null;
        }

        // Rejoins the signatures in input order with the same separator: signatures "ab" and "cd"
        // give "ab<$>cd", and an empty array gives "".
        String retVal = "";
        for(int i=0; i<retValArray.length; i++){
            if (i>0){
                retVal+="<$>";
            }
            retVal+=retValArray[i];
        }
        return retVal;
    }
    /**
     * One slot choice, PIN entry and certificate choice cover all elements; the result holds one
     * hex signature per input element at the same index, or is null if anything fails, with no
     * partial results.
     */
    public String[] signMultiDataArray(String[] dataArray){
        try{
            //Step 1: Read slots (including get pkcs library module), show slot name as list
            SlotReader slotReader = new SlotReader(pkcs11Module);
            slotReader.init();
            this.pkcs11ModuleObj = slotReader.getPkcs11Module();
            
            slotReader.readSlots();

            String[] slotNameArray = slotReader.getSlotNameArray();
            Map slotMap = slotReader.getSlotMap();
            
            if ((slotNameArray == null)||(slotNameArray.length==0)){
                throw new CertException("err.cert.NoSlot");
            }
            
            //Step 2: Login slot by entering pin, if login success, read certificate as list
            Form_InputPin frmInputPin = this.showFormInputPin(slotNameArray);
            int userReturnValue = frmInputPin.getReturnValue();
            //return value 1 means the user cancelled
            if (userReturnValue != 1){
                //--get parameters
                String selectedSlot = frmInputPin.getSelectedSlot();
                String inputedPin = frmInputPin.getInputedPin();
                
                //--choose token
                TokenReader tokenReader = new TokenReader(slotMap, selectedSlot);
                Token token = tokenReader.getToken();
                
                //--get RSA_PKCS mechanism support
                HashSet supportedMechanisms = new HashSet();
                MechanismInfo signatureMechanismInfo = null;
                try {
                    supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
                    if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS))) {
                        signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS));
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    throw new CertException("err.cert.MechanismNotSupport");
                }
                if ((signatureMechanismInfo == null)||(!signatureMechanismInfo.isSign())){
                    throw new CertException("err.cert.MechanismNotSupport");
                }

                //--login
                Session session = tokenReader.login(inputedPin);
                
                RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
                templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
                
                tokenReader.readKeyAndCerts(session, templateSignatureKey);
                
                String[] certSubjectArray = tokenReader.getCertSubjectArray();
                Map certMap = tokenReader.getCertMap();
                
                //Step 3: User select a certificate to sign
                String userSelectedCertString = "";
                Form_SelectCert frmSelectCert = this.showFormSelectCert(certSubjectArray);
                
                userReturnValue = frmSelectCert.getReturnValue();
                if (userReturnValue != 1){
                    userSelectedCertString = frmSelectCert.getSelectedCert();
                }
                else{
                    throw new CertException("err.cert.UserCancel");
                }
                
                //Step 4: Sign data
                KeyAndCertificate selectedSignatureKeyAndCert = (KeyAndCertificate)certMap.get(userSelectedCertString);
                
                // Sized from the input so the signatures line up with the data index by index.
                String[] signedDataArray = new String[dataArray.length];
                try {
                    //--get certificate
                    X509PublicKeyCertificate cert = selectedSignatureKeyAndCert.getCertificate();
                    certContent = cert.getValue().getByteArrayValue();
                    
                    //--get key
                    Key signatureKey = selectedSignatureKeyAndCert.getKey();
                    
                    // signInit is repeated for each element because a single-part PKCS#11 sign
                    // call ends the signing operation, so the next element needs a fresh init.
                    for (int i=0; i<dataArray.length; i++){
                        // A new digest engine per element keeps each hash independent of the
                        // previous element.
                        MessageDigest digestEngine = MessageDigest.getInstance("SHA-1");

                        Mechanism signatureMechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS);

                        //--sign using selected key
                        session.signInit(signatureMechanism, signatureKey);
                        digestEngine.update(dataArray[i].getBytes());
                        byte[] digest =  digestEngine.digest();
                        byte[] signatureValue = session.sign(toDigestInfo(digest));
                        // If any element throws, every signature collected so far is discarded
                        // through SignDataError.
                        signedDataArray[i] = Utils.bytes2HexStr(signatureValue);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    throw new CertException("err.cert.SignDataError");
                }
                
                //try to finalize session
                try {
                    //finalize session
                    session.closeSession();
                }
                catch(Exception ex){
                    System.err.println("Error finalizing session");
                    ex.printStackTrace();
                }
                
                // As in signData, finally still finalizes the module after this return.
                return signedDataArray;
            }
            else{
                throw new CertException("err.cert.UserCancel");
            }
        }
        catch(CertException e){
            String errorCode = e.getErrorCode();
            String errMsg = rbError.getString(errorCode, "Error not defined");
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            JOptionPane.showMessageDialog(null, errMsg);
            
            return null;
        }
        catch(Exception ex){
            ex.printStackTrace();
            String errorCode = "err.cert.CommonError";
            String errMsg = rbError.getString(errorCode);
            System.err.println("[ERROR] " + errMsg + " (" + errorCode + ")");
            JOptionPane.showMessageDialog(null, errMsg);
            
            return null;
        }
        finally {
            try{
                //Finalize module
                pkcs11ModuleObj.finalize(null);
            }
            catch(Exception ex){
                System.err.println("Error finalizing PKCS11 Module");
                ex.printStackTrace();
            }
        }
        
    }
    //CKM_RSA_PKCS signs what it is given: wrap the SHA-1 digest in its DER DigestInfo, as SHA1WithRSA verifies it
    private static byte[] toDigestInfo(byte[] digest){
        // The fixed prefix goes first and the digest is appended after it, so for a 20-byte SHA-1
        // digest the result is the prefix length plus 20 bytes.
        byte[] prefix = Utils.hexStr2Bytes("3021300906052b0e03021a05000414");
        // copyOf pads the copy with zeros up to the full length, and arraycopy then overwrites
        // those trailing zeros with the digest.
        byte[] digestInfo = Arrays.copyOf(prefix, prefix.length + digest.length);
        System.arraycopy(digest, 0, digestInfo, prefix.length, digest.length);
        return digestInfo;
    }
    /**
     * Checks a hex signature from the signing paths against the certificate's public key entirely
     * in Java: 0 means valid, 1 invalid, and 2 means an exception was thrown, whether in setting
     * up the engine or in decoding the signature.
     */
    public int verifyData(X509Certificate certificate, String data, String signature){
        // SHA1WithRSA hashes with SHA-1 and checks the same DigestInfo-wrapped form that
        // toDigestInfo builds for the token, so both sides agree.
        String algorithmName = "SHA1WithRSA";
        try{
            Signature verifyEngine = Signature.getInstance(algorithmName);
            
            verifyEngine.initVerify(certificate.getPublicKey());
            // Uses the platform default charset, as the signing side does; the same string yields
            // the same bytes only when both sides run with the same default.
            verifyEngine.update(data.getBytes());
            boolean verifyRet = verifyEngine.verify(Utils.hexStr2Bytes(signature));
            if (verifyRet){
                return 0; //Verify ok
            }
            else{
               return 1; //Verify failure
            }
            
        }
        catch(Exception ex){
            ex.printStackTrace();
            return 2; //unexpected error
        }
    }
}
