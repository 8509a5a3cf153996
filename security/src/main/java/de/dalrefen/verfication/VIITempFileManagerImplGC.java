/*
 * Manages files and subdirectories inside one base directory. The constructor makes sure that
 * directory exists, and each create method places its result under the current base directory,
 * which setTempDirectory can swap later. Nothing here deletes anything: deleteTemporaryDirectory
 * leaves the directory in place and both delete flags report false. newSubManager returns a second
 * manager over the same base directory, not a nested one.
 */
package de.dalrefen.verfication;

import de.dalrefen.vii.VIITempFileManager;
import de.dalrefen.vii.VIITempFileManagerHolder;
import de.dalrefen.vii.VIITemporaryDirectoryHolder;
import de.dalrefen.vii.xkms.XKMSXMLUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VIITempFileManagerImplGC implements VIITempFileManager, VIITempFileManagerHolder, VIITemporaryDirectoryHolder {

	private static final Logger LOG = LogManager.getLogger(VIITempFileManagerImplGC.class);

	private File tempDir;

	/**
	 * Creates the directory with any missing parents. An existing path is accepted only if it is a
	 * directory, and a failed mkdirs aborts with a RuntimeException.
	 */
	public VIITempFileManagerImplGC(File tempDir) {
		if (!tempDir.exists()) {
			if (!tempDir.mkdirs()) {
				throw new RuntimeException("Cannot create temporary folder " + tempDir + ".");
			}
		} else if (tempDir.isFile()) {
			throw new IllegalArgumentException("temporary directory can not be a file");
		}
		this.tempDir = tempDir;
	}

	@Override
	public VIITempFileManager getTempFileManager() {
		return this;
	}

	@Override
	public File createNewSubTempDirectory() {
		File subTempDir = null;
		// Draws 20-character alphanumeric names until one is not yet taken in the base directory.
		while ((subTempDir = new File(tempDir, createRandomString())).exists()) {
			;
		}
		// A failed mkdir is only logged, and the caller still gets the path back.
		if (!subTempDir.mkdir()) {
			LOG.warn("could not create dir: " + subTempDir);
		}
		LOG.debug("Created Directory: " + subTempDir.getAbsolutePath());
		return subTempDir;
	}

	@Override
	public File createNewTempFile(String name) {
		LOG.info("filename: " + name);
		try {
			return createNewFile(tempDir, name);
		} catch (IOException e) {
			LOG.warn("Cannot create temporary file ");
			throw new RuntimeException(e);
		}
	}

	@Override
	public File createNewTempFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix, tempDir);
	}

	@Override
	public File createRandomFile() throws IOException {
		return Files.createTempFile(tempDir.toPath(), null, null).toFile();
	}

	@Override
	public void deleteTemporaryDirectory() throws IOException {
		// do nothing
	}

	@Override
	public File getTempDirectory() {
		return tempDir;
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public boolean isDeleteEnabled() {
		return false;
	}

	public static String createRandomString() {
		return XKMSXMLUtilities.createRandomAlphaNumericString(20);
	}

	@Override
	public VIITempFileManager newSubManager() {
		return new VIITempFileManagerImplGC(tempDir);
	}

	@Override
	public void setTempDirectory(File tempDir) throws IllegalStateException, IllegalArgumentException {
		// Unlike the constructor, this makes no existence or type check on the new directory.
		this.tempDir = tempDir;
	}

	private File createNewFile(File tempDir, String fileName) throws IOException {
		if (!isValidName(fileName)) {
			// Strips every character except letters, digits, underscore, dot and hyphen, e.g. "my
			// report/1.pdf" becomes "myreport1.pdf".
			fileName = fileName.replaceAll("[^\\w.-]", "");
		}
		File tempFile = new File(tempDir, fileName);
		// An existing file of that name is returned as is, so repeated calls with one name share a
		// single file.
		if (tempFile.exists()) {
			return tempFile;
		}
		if (!tempFile.createNewFile()) {
			LOG.warn("could not create file: " + tempFile);
		}
		return tempFile;
	}

	private boolean isValidName(String fileName) {
		Pattern pattern = Pattern.compile("[^/./\\:*?\"<>|]");
		return !pattern.matcher(fileName).find();
	}

}
