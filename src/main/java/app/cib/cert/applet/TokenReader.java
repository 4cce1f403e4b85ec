/*
 * Works on one slot chosen by name from SlotReader's map. login opens a read-only serial session
 * and logs in as the user with the PIN. readCerts or readKeyAndCerts then search the token and
 * fill certMap, keyed by subject DN in the order found. getCertSubjectArray feeds the selection
 * dialog, and getCertMap maps the chosen subject back to its DER bytes or to a KeyAndCertificate;
 * both readers write into the same map.
 */
package app.cib.cert.applet;

import app.cib.cert.utils.CertException;
import app.cib.cert.utils.KeyAndCertificate;
import app.cib.cert.utils.Utils;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TokenReader {
    private Slot slot;
    private Map certMap = new LinkedHashMap();
    
    public TokenReader(Map slotMap, String selectedSlot){
        // A name that is not in the map leaves slot null, and getToken then throws
        // NullPointerException.
        slot = (Slot)slotMap.get(selectedSlot);
    }
    
    public Token getToken() throws TokenException {
        return slot.getToken();
    }
    
    public Session login(String pin) throws CertException {
        try{
            Session session = getToken().openSession(Token.SessionType.SERIAL_SESSION,
                Token.SessionReadWriteBehavior.RO_SESSION, null, null);
            // A wrong PIN throws TokenException here, and it is reported as err.cert.LoginError.
            session.login(Session.UserType.USER, pin.toCharArray());
            return session;
        }
        catch(TokenException e){
            e.printStackTrace();
            throw new CertException("err.cert.LoginError");
        }
    }
    
    /** Reads the token's certificates: subject -> DER bytes */
    public void readCerts(Session session) throws CertException {
        try{
            PKCS11Object[] certs = findObjects(session, new X509PublicKeyCertificate());
            for (int i=0; i<certs.length; i++){
                byte[] certValue = ((X509PublicKeyCertificate)certs[i]).getValue().getByteArrayValue();
                // Certificates that share a subject DN collapse into one entry, holding the last
                // one found.
                certMap.put(getSubject(certValue), certValue);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CertException("err.cert.ReadCertError");
        }
    }
    
    /** Reads the keys that match the template, each with the certificate of the same CKA_ID: subject -> KeyAndCertificate */
    public void readKeyAndCerts(Session session, RSAPrivateKey templateKey) throws CertException {
        try{
            PKCS11Object[] keys = findObjects(session, templateKey);
            for (int i=0; i<keys.length; i++){
                X509PublicKeyCertificate templateCert = new X509PublicKeyCertificate();
                // The template carries only the key's CKA_ID, so the search matches certificates
                // with that ID, and a key with no such certificate is left out.
                templateCert.getId().setByteArrayValue(((Key)keys[i]).getId().getByteArrayValue());
                PKCS11Object[] certs = findObjects(session, templateCert);
                if (certs.length > 0){
                    // When several certificates match, only the first one returned is paired with
                    // the key.
                    X509PublicKeyCertificate cert = (X509PublicKeyCertificate)certs[0];
                    certMap.put(getSubject(cert.getValue().getByteArrayValue()), new KeyAndCertificate((Key)keys[i], cert));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            throw new CertException("err.cert.ReadCertError");
        }
    }
    
    private PKCS11Object[] findObjects(Session session, PKCS11Object template) throws TokenException {
        List found = new ArrayList();
        session.findObjectsInit(template);
        // Fetches results in batches of 16 until a batch comes back empty, then ends the search
        // with findObjectsFinal, which must run before the session starts another search.
        PKCS11Object[] objects = session.findObjects(16);
        while (objects.length > 0){
            found.addAll(Arrays.asList(objects));
            objects = session.findObjects(16);
        }
        session.findObjectsFinal();
        return (PKCS11Object[])found.toArray(new PKCS11Object[0]);
    }
    
    private String getSubject(byte[] certValue){
        CertReader certReader = new CertReader();
        certReader.decodeUserCert(Utils.bytes2HexStr(certValue));
        // Index 0 of getCertInfo is the subject DN, so keys read like "CN=Test User 1, O=Test
        // Bank".
        return certReader.getCertInfo(0);
    }
    
    public String[] getCertSubjectArray(){
        return (String[])certMap.keySet().toArray(new String[0]);
    }
    
    public Map getCertMap(){
        return certMap;
    }
}
