/*
 * Helpers that zip report files, AES-encrypt bytes and hash a string to a short MD5 hex form.
 * zipFiles opens one archive and calls addFileToZip once for each regular file. The methods print
 * exceptions rather than pass them to the caller.
 */
package com.pelmetro.callfilter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {

	/**
	 * Add file to Zip
	 */
	public static void addFileToZip(String path, File srcFile, ZipOutputStream zip)
			throws IOException {
		// The entry name is path plus the file's own name, so "/report/" and "log.txt" give
		// "/report/log.txt"; data is copied in 1024-byte chunks, and closeEntry sits in finally so
		// the entry is closed even after a read error.
		FileInputStream in = null;

		try {
			byte[] buf = new byte[1024];
			int len;

			in = new FileInputStream(srcFile);

			zip.putNextEntry(new ZipEntry(path + srcFile.getName()));

			while ((len = in.read(buf)) >= 0) {
				zip.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				zip.closeEntry();
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @brief bytes to aes
	 *
	 * @return encrypted bytes, or null on failure
	 */
	public static byte[] encryptAes(final byte[] input, final byte[] key) {
		// ECB with PKCS5 padding rounds the output up to the next multiple of 16 bytes, so 20
		// input bytes give 32 and 16 give 32; a key length AES does not accept makes init throw,
		// and null is returned.
		try {
			final SecretKeySpec secureKey = new SecretKeySpec(key, "AES");

			final Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, secureKey);

			return c.doFinal(input);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @brief get md5 of string
	 *
	 * @return md5 string
	 */
	public static String md5Short(String src) {

		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
				'd', 'e', 'f' };

		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(src.getBytes());

			byte[] messageDigest = algorithm.digest();

			final char[] str = new char[16];
			int k = 0;
			// Only the first 8 of the 16 digest bytes are used, each as two lowercase hex digits,
			// which gives 16 characters; byte 0xA7 becomes "a7", and the & 0xf keeps just one
			// nibble of the sign-extended value.
			for (int i = 0; i < 8; i++) {
				byte byte0 = messageDigest[i];

				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}

			src = new String(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// If hashing threw, src still holds the input and is cut to its first 16 characters; a
		// null input throws inside the try and is returned as null.
		if (src != null && src.length() > 16) {
			src = src.substring(0, 16);
		}

		return src;
	}

	public static void zipFiles(final File outputFile, final List<File> srcFiles) {
		FileOutputStream fos = null;
		ZipOutputStream zipOut = null;
		try {
			fos = new FileOutputStream(outputFile);
			zipOut = new ZipOutputStream(fos);

			// Null entries and directories are skipped, and every file is stored under "/report/"
			// by its own name.
			for (File srcFile : srcFiles) {
				if (srcFile == null || srcFile.isDirectory()) {
					continue;
				}
				addFileToZip("/report/", srcFile, zipOut);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipOut != null) {
					zipOut.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
