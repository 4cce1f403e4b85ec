package app.cib.cert.utils;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

/** A token's signing key with the certificate of the same CKA_ID */
public class KeyAndCertificate {
    private Key key;
    private X509PublicKeyCertificate certificate;
    
    public KeyAndCertificate(Key key, X509PublicKeyCertificate certificate){
        this.key = key;
        this.certificate = certificate;
    }
    
    public Key getKey(){
        return key;
    }
    
    public X509PublicKeyCertificate getCertificate(){
        return certificate;
    }
}
