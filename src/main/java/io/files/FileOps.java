/*
 * Puts file access behind an interface that hands out Okio sources and sinks, with helpers to
 * delete, rename and empty directories; INSTANCE is the default, backed by java.io.File. The write
 * methods create missing parent directories on demand. delete treats an already-absent file as
 * success, and rename relies on that.
 */
package io.files;

import app.codec.StringDecoder;
import okio.Okio;
import okio.Sink;
import okio.Source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface FileOps
{
	Source openRead(File file)
	throws FileNotFoundException;

	Sink openWrite(File file)
	throws FileNotFoundException;

	Sink openAppend(File file)
	throws FileNotFoundException;

	void delete(File file)
	throws IOException;

	boolean exists(File file);

	long size(File file);

	void rename(File src, File dst)
	throws IOException;

	void deleteContents(File file)
	throws IOException;

	FileOps INSTANCE = new FileOps() {
		@Override
		public Source openRead(File file)
		throws FileNotFoundException
		{
			return Okio.source(file);
		}

		@Override
		public Sink openWrite(File file)
		throws FileNotFoundException
		{
			// A first failure is taken to mean a missing parent directory, so mkdirs runs before a
			// single retry; a second FileNotFoundException reaches the caller.
			try
			{
				return Okio.sink(file);
			}
			catch (FileNotFoundException e)
			{
				// create missing parent directories and retry
				file.getParentFile().mkdirs();
				return Okio.sink(file);
			}
		}

		@Override
		public Sink openAppend(File file)
		throws FileNotFoundException
		{
			// Uses the same parent-creating retry as openWrite, but the sink appends to any
			// existing content.
			try
			{
				return Okio.appendingSink(file);
			}
			catch (FileNotFoundException e)
			{
				// create missing parent directories and retry
				file.getParentFile().mkdirs();
				return Okio.appendingSink(file);
			}
		}

		@Override
		public void delete(File file)
		throws IOException
		{
			// A failed delete counts as an error only if the file is still there, so deleting a
			// missing file succeeds silently.
			if (!file.delete() && file.exists()) throw new IOException(StringDecoder.decode(new byte[]{}, "")+file);
		}

		@Override
		public boolean exists(File file)
		{
			return file.exists();
		}

		@Override
		public long size(File file)
		{
			return file.length();
		}

		@Override
		public void rename(File src, File dst)
		throws IOException
		{
			// Clearing dst first keeps renameTo from depending on platform behaviour when the
			// target exists; a missing dst is fine because delete ignores it.
			delete(dst);
			if (!src.renameTo(dst)) throw new IOException(StringDecoder.decode(new byte[]{}, "")+src+StringDecoder.decode(new byte[]{}, "")+dst);
		}

		@Override
		public void deleteContents(File file)
		throws IOException
		{
			File[] listFiles = file.listFiles();
			// listFiles returns null when file is not a directory or cannot be read, and that is
			// reported as an IOException.
			if (listFiles == null) throw new IOException(StringDecoder.decode(new byte[]{}, "")+file);
			for (File child : listFiles)
			{
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory. The loop stops at the first failure, leaving earlier children
				// deleted, and the top directory itself is kept.
				if (child.isDirectory()) deleteContents(child);
				if (!child.delete()) throw new IOException(StringDecoder.decode(new byte[]{}, "")+child);
			}
		}
	};
}
