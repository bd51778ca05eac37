package app.crypto;

/**
 * The cipher of the bug-report bundle (util/ReportHelper.encryptReport); MyApplication sets
 * DefaultReportCipher at start.
 */
public class ReportCrypto {
    public interface Cipher {
        byte[] encrypt(byte[] data);
    }

    private static Cipher cipher;

    public static void setCipher(Cipher cipher) {
        ReportCrypto.cipher = cipher;
    }

    public static byte[] encrypt(byte[] data) {
        // Throws if called before setCipher; MyApplication sets the cipher at start.
        return cipher.encrypt(data);
    }
}
