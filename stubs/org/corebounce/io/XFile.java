// Stand-in for the host framework's file: a java.io.File underneath.
package org.corebounce.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;

public class XFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private final File file;

	public XFile(File file) {
		this.file = file;
	}

	public XFile(String path) {
		this(new File(path));
	}

	public String getName() {
		return file.getName();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean exists() {
		return file.exists();
	}

	public XFile getParentFile() {
		return new XFile(file.getAbsoluteFile().getParentFile());
	}

	/** @return the named child, or null where there is none. */
	public XFile findMember(String name) {
		File member = new File(file, name);
		return member.exists() ? new XFile(member) : null;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public String readFullyString() throws IOException {
		return Files.readString(file.toPath());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XFile other && file.equals(other.file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
