package app.crypto;

import com.pelmetro.callfilter.util.FileUtils;

/** AES with the report key (FileUtils.encryptAes): the format the support side opens. */
public class DefaultReportCipher implements ReportCrypto.Cipher {
    @Override
    public byte[] encrypt(byte[] data) {
        // The key is derived from a fixed string, so it is the same on every device.
        return FileUtils.encryptAes(data, FileUtils.md5Short("REPORT_KEY_PLACEHOLDER").getBytes());
    }
}
