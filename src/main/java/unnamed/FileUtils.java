/*
 * Static file helpers: quiet closing, stream and file copying, listing a path's names, choosing a
 * size step, summing a folder's size and deleting a tree. The folder walks use an explicit stack
 * instead of recursion.
 */
package unnamed;

import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

public final class FileUtils {
	/**
	 * Swallows every Throwable from close, including the NullPointerException a null handle would
	 * cause.
	 */
	public static void closeQuietly(Closeable handle) {
		try {
			handle.close();
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Replaces dst with everything left in the caller's stream, in 4 KB chunks; the caller keeps
	 * ownership of in and must close it. The result is true once every byte is written. Flush and
	 * sync failures are ignored.
	 */
	public static boolean copyStream(FileInputStream in, File dst) {
		boolean ok = false;
		FileOutputStream out = null;

		try {
			/*
			 * overwrite existing file
			 */
			if (dst.exists()) {
				dst.delete();
			}

			out = new FileOutputStream(dst);
			byte[] buf = new byte[4096];
			int len;

			while (true) {
				len = in.read(buf);

				if (len < 0)
					break;

				out.write(buf, 0, len);
			}

			try {
				out.flush();
			} catch (Throwable ignored) {
			}
			ok = true;

			try {
				out.getChannel().force(true);
			} catch (Throwable ignored) {
			}
		} catch (IOException e) {
		} finally {
			if (out != null) {
				closeQuietly(out);
			}
		}

		return ok;
	}

	/**
	 * copy file
	 * 
	 * @param src
	 *            source file
	 * @param dst
	 *            destination path
	 * @return true for OK otherwise failed
	 */
	public static boolean copyFile(File src, File dst) {
		FileInputStream in = null;
		boolean result;

		try {
			in = new FileInputStream(src);
			result = copyStream(in, dst);
		} catch (IOException e) {
			// Reached when src cannot be opened.
			result = false;
		} finally {
			if (in != null) {
				closeQuietly(in);
			}
		}

		return result;
	}

	/**
	 * Returns names from the file itself up to the filesystem root, so /a/b gives b, then a, then
	 * the root's name. Returns null if the canonical path cannot be resolved.
	 */
	public static ArrayList getPathNames(File file) {
		/* build full path list */
		ArrayList<String> nameList = new ArrayList<>();

		try {
			File fullPathDir = file.getCanonicalFile();

			while (fullPathDir != null) {
				nameList.add(fullPathDir.getName());
				fullPathDir = fullPathDir.getParentFile();
			}
		} catch (IOException e) {
			nameList = null;
		}

		return nameList;
	}

	/**
	 * Doubles a step up to 512 within a unit, then moves to the next unit (1000 from Android O,
	 * else 1024) and restarts at 1, until step times unit plus half a unit reaches total. With
	 * base 1000 and total 1500: 512 is still below, so the unit becomes 1000; 1000 + 500 is not
	 * below 1500, so the result is 1000.
	 */
	public static long getUnitStep(long total) {
		long step = 1;
		long scale = 1;
		long base = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1000L : 1024L;

		while ((step * scale) + scale / 2 < total) {
			step <<= 1;

			if (step > 512L) {
				scale *= base;
				step = 1;
			}
		}

		return (step * scale);
	}

	/**
	 * get folder size recursive
	 */
	public static long getFolderSize(File f) {
		// Starts from the length of f itself, then adds the length of every entry below it.
		// Directories are pushed to be listed in turn; unlistable ones add only their own length.
		long size = f.length();
		Stack<File> dirlist = new Stack<File>();
		dirlist.push(f);
		File[] files;

		while (!dirlist.isEmpty()) {
			File dirfile = dirlist.pop();

			try {
				files = dirfile.listFiles();
			} catch (Throwable e) {
				files = null;
			}

			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						dirlist.push(file);
					}

					size += file.length();
				}
			}
		}

		return size;
	}

	/**
	 * Deletes depth first: a directory stays on the stack until its children are gone. It is
	 * deleted when it is met again or when it lists as empty. Every failure is ignored.
	 */
	public static void deleteRecursively(File rootDir) {
		try {
			if (!rootDir.exists())
				return;

			Stack<File> stack = new Stack<File>();
			HashSet<File> listed = new HashSet<File>();
			stack.push(rootDir);

			while (!stack.isEmpty()) {
				File file = stack.lastElement();

				if (!file.isDirectory()) {
					stack.pop().delete();
				} else {
					File[] list = null;

					try {
						list = file.listFiles();
					} catch (Throwable e) {
					}

					// a folder is listed once, so a child that can't be deleted is not pushed again
					if (list != null && list.length > 0 && listed.add(file)) {
						for (File child : list) {
							stack.push(child);
						}
					} else {
						stack.pop().delete();
					}
				}
			}
		} catch (Exception ignore) {
		}
	}
}
