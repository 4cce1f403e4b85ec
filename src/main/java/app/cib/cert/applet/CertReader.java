/*
 * Parses a hex-encoded DER X.509 certificate with decodeUserCert and keeps it, so that getCertInfo
 * can return the subject, issuer, serial number or validity dates by index. decodeUserCert must
 * run first, because every getCertInfo case reads the stored certificate.
 */
package app.cib.cert.applet;

import app.cib.cert.utils.Utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class CertReader {
    private X509Certificate userCert = null;
    
    /** @param certHex: the DER certificate in hex */
    public void decodeUserCert(String certHex){
        try{
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            userCert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(Utils.hexStr2Bytes(certHex)));
        }
        catch(CertificateException e){
            // A malformed certificate becomes an unchecked IllegalArgumentException, so callers
            // such as TokenReader.getSubject need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }
    
    public X509Certificate getUserCert(){
        return userCert;
    }
    
    /**@return String 
    * 0: subject DN, 1: issuer DN, 2: serial number in hex, 3: valid from, 4: valid to
    */
    public String getCertInfo(int i){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        switch(i){
            case 0: return userCert.getSubjectX500Principal().toString();
            case 1: return userCert.getIssuerX500Principal().toString();
            // The serial is in lowercase hex with no leading zeros, so a serial of 255 gives "ff".
            case 2: return userCert.getSerialNumber().toString(16);
            case 3: return dateFormat.format(userCert.getNotBefore());
            case 4: return dateFormat.format(userCert.getNotAfter());
            default: return null;
        }
    }
}
