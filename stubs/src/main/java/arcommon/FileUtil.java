/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of FileUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Path conventions (the project joins paths by plain string concatenation):
 * a "path" (folder) always ends with the separator, e.g. "/x/y/"; a file name is path + name.
 * The "NoIO" variants work on the string alone; the others also treat an existing directory
 * named without a trailing separator as a folder.
 * Numbered files (backups and logs) are named path + name + "~" + number, e.g. "Backup/d.txt~3".
 */
public class FileUtil
{
	private static final AtomicInteger TEMP_COUNTER = new AtomicInteger();
	private static final Set<String> HELD_LOCKS = new HashSet<String>();

	// ------------------------------------------------------------------
	// Nested types
	// ------------------------------------------------------------------

	/**
	 * A folder and (when listed) its subfolders. fullName ends with the separator.
	 * subdirectories is null when the folder could not be listed.
	 */
	public static class DirectoryTree
	{
		public String fullName;
		public List<DirectoryTree> subdirectories;

		DirectoryTree(String fullName)
		{
			this.fullName = fullName;
		}

		@Override
		public String toString()
		{
			return fullName;
		}
	}

	/**
	 * A lock held through an operating system file lock on a lock file; the lock disappears with
	 * the process, so a crash leaves no stale lock behind.
	 */
	public static class LockFile
	{
		private final String fileName;
		private final String key;
		private final RandomAccessFile randomAccessFile;
		private final FileLock fileLock;
		private boolean released;

		LockFile(String fileName, String key, RandomAccessFile randomAccessFile, FileLock fileLock)
		{
			this.fileName = fileName;
			this.key = key;
			this.randomAccessFile = randomAccessFile;
			this.fileLock = fileLock;
		}

		public boolean isValid()
		{
			return fileLock.isValid();
		}

		public synchronized void releaseLockAndDeleteLockFile()
		{
			if (released)
			{
				return;
			}
			released = true;
			// Deleted while still locked, so no other holder can take the old file meanwhile.
			new File(fileName).delete();
			try
			{
				if (fileLock.isValid())
				{
					fileLock.release();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			closeQuietly(randomAccessFile);
			releaseHeldLock(key);
		}

		@Override
		public String toString()
		{
			return "LockFile \"" + fileName + "\" valid: " + isValid();
		}
	}

	/**
	 * What writeUsingTempFile writes and how it keeps the old file. The order of calls is:
	 * backupOldFile; when a backup is kept getStartBackupNumber then calculateBackupPath;
	 * saveFile (by default writeContentOfFile) into the temp file; the old file is copied to the
	 * backup and the temp file replaces the target; finally saveBackupNumberAndFileName with the
	 * next backup number and the backup file name.
	 */
	public static abstract class WriteUsingTempFileAction
	{
		private String targetFileName;
		private String encoding;
		private boolean append;

		public abstract void writeContentOfFile(BufferedWriter bufferedWriter) throws IOException;

		/**
		 * Writes the content into fileName, the temp file. skipBackup tells whether the old file is
		 * kept, and backupFileName where (null when skipped).
		 */
		public void saveFile(String fileName, boolean skipBackup, String backupFileName) throws IOException
		{
			if (append && new File(targetFileName).exists())
			{
				Files.copy(Paths.get(targetFileName), Paths.get(fileName), StandardCopyOption.REPLACE_EXISTING);
			}
			try (BufferedWriter bufferedWriter = openWriter(fileName, append, encoding))
			{
				writeContentOfFile(bufferedWriter);
			}
		}

		public boolean backupOldFile()
		{
			return true;
		}

		public int getStartBackupNumber()
		{
			return 0;
		}

		/**
		 * The folder the backup goes to. fileName is the file being written.
		 */
		public String calculateBackupPath(int backupNumber, String fileName)
		{
			return calculatePath(fileName);
		}

		/**
		 * Called after a backup was kept, with the number to start from next time and the backup
		 * file's name.
		 */
		public void saveBackupNumberAndFileName(int backupNumber, String backupFileName)
		{
		}
	}

	// ------------------------------------------------------------------
	// Names and paths
	// ------------------------------------------------------------------

	private static boolean isSeparator(char c)
	{
		return c == '/' || c == File.separatorChar;
	}

	private static boolean endsWithSeparator(String s)
	{
		return s.length() > 0 && isSeparator(s.charAt(s.length() - 1));
	}

	private static int lastSeparator(String s)
	{
		for (int i = s.length() - 1; i >= 0; i--)
		{
			if (isSeparator(s.charAt(i)))
			{
				return i;
			}
		}
		return -1;
	}

	private static String withSeparator(String path)
	{
		if (path.length() == 0 || endsWithSeparator(path))
		{
			return path;
		}
		return path + File.separator;
	}

	/**
	 * True when the name is a folder: it ends with the separator or is an existing directory.
	 */
	private static boolean isFolderName(String name)
	{
		return endsWithSeparator(name) || (name.length() > 0 && new File(name).isDirectory());
	}

	public static String currentPath()
	{
		return withSeparator(System.getProperty("user.dir"));
	}

	/**
	 * The folder part up to and including the last separator; "" when there is none.
	 */
	public static String calculatePathNoIO(String fileName)
	{
		int pos = lastSeparator(fileName);
		return pos == -1 ? "" : fileName.substring(0, pos + 1);
	}

	/**
	 * The folder of a file, or the folder itself (with separator) for a folder name.
	 */
	public static String calculatePath(String fileName)
	{
		if (isFolderName(fileName))
		{
			return withSeparator(fileName);
		}
		return calculatePathNoIO(fileName);
	}

	/**
	 * The folder above the given folder path, e.g. "/a/b/" gives "/a/". A root or a name
	 * without any parent gives "".
	 */
	public static String calculateParentPathFromPath(String path)
	{
		String s = path;
		if (endsWithSeparator(s))
		{
			s = s.substring(0, s.length() - 1);
		}
		int pos = lastSeparator(s);
		if (pos == -1)
		{
			return "";
		}
		return s.substring(0, pos + 1);
	}

	public static String calculateFileNameNoIO(String fileName)
	{
		return fileName.substring(lastSeparator(fileName) + 1);
	}

	/**
	 * The name after the folder part including the extension; "" for a folder.
	 */
	public static String calculateFileName(String fileName)
	{
		if (isFolderName(fileName))
		{
			return "";
		}
		return calculateFileNameNoIO(fileName);
	}

	private static int extensionDot(String name)
	{
		int pos = name.lastIndexOf('.');
		return pos > 0 ? pos : -1;
	}

	public static String calculateFileNameNoExtension(String fileName)
	{
		String name = calculateFileName(fileName);
		int pos = extensionDot(name);
		return pos == -1 ? name : name.substring(0, pos);
	}

	/**
	 * The extension with its dot, e.g. ".txt"; the literal "" when there is none.
	 */
	public static String calculateExtension(String fileName)
	{
		return calculateExtension(fileName, true);
	}

	public static String calculateExtension(String fileName, boolean withDot)
	{
		String name = calculateFileName(fileName);
		int pos = extensionDot(name);
		if (pos == -1)
		{
			return "";
		}
		return withDot ? name.substring(pos) : name.substring(pos + 1);
	}

	/**
	 * The name of the last folder of calculatePath, e.g. "b" for "/a/b/" and for "/a/b/c.txt";
	 * "" for a root.
	 */
	public static String calculateLastDirectoryName(String fileName)
	{
		String path = calculatePath(fileName);
		if (endsWithSeparator(path))
		{
			path = path.substring(0, path.length() - 1);
		}
		String name = path.substring(lastSeparator(path) + 1);
		if (Util.isWindowsOS() && name.length() == 2 && name.charAt(1) == ':')
		{
			return "";
		}
		return name;
	}

	/**
	 * The folders of a path from the root down, each with its separator, so that joining them
	 * gives the path again: "/a/b/" gives "/", "a/", "b/".
	 */
	public static List<String> calculateAllDirectoryNames(String path)
	{
		List<String> names = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < path.length(); i++)
		{
			if (isSeparator(path.charAt(i)))
			{
				// A UNC start "\\server" stays one piece
				if (i == 1 && start == 0 && isSeparator(path.charAt(0)) && Util.isWindowsOS())
				{
					continue;
				}
				names.add(path.substring(start, i + 1));
				start = i + 1;
			}
		}
		if (start < path.length())
		{
			names.add(path.substring(start));
		}
		return names;
	}

	/**
	 * The drive of a Windows path, e.g. "C:" or "\\server\share"; "" when the path has none.
	 */
	public static String calculateDriveName(String path)
	{
		if (path == null)
		{
			return "";
		}
		if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0)))
		{
			return path.substring(0, 2);
		}
		if (path.length() > 2 && isSeparator(path.charAt(0)) && isSeparator(path.charAt(1)))
		{
			List<String> names = calculateAllDirectoryNames(path);
			if (names.size() >= 2)
			{
				String share = names.get(0) + names.get(1);
				return endsWithSeparator(share) ? share.substring(0, share.length() - 1) : share;
			}
		}
		return "";
	}

	/**
	 * An absolute, normalised name; a trailing separator is kept.
	 */
	public static String calculateAbsoluteFileName(String fileName)
	{
		return calculateAbsoluteFileName(null, fileName);
	}

	/**
	 * fileName resolved against basePath (the current folder when basePath is null); an absolute
	 * fileName stays as it is apart from normalisation.
	 */
	public static String calculateAbsoluteFileName(String basePath, String fileName)
	{
		File file = new File(fileName);
		if (!file.isAbsolute())
		{
			if (basePath != null && basePath.length() > 0)
			{
				file = new File(withSeparator(basePath) + fileName);
			}
		}
		String result = file.toPath().toAbsolutePath().normalize().toString();
		if (endsWithSeparator(fileName))
		{
			result = withSeparator(result);
		}
		return result;
	}

	/**
	 * Characters that are not allowed in file names on any platform the program runs on are
	 * replaced by '_'. Separators and a drive colon are kept.
	 */
	public static String replaceSpecialFullFileNameChars(String fileName)
	{
		StringBuilder sb = new StringBuilder(fileName.length());
		for (int i = 0; i < fileName.length(); i++)
		{
			char c = fileName.charAt(i);
			boolean driveColon = c == ':' && i == 1 && Character.isLetter(fileName.charAt(0));
			if (c < 32 || (!driveColon && "<>:\"|?*".indexOf(c) != -1))
			{
				sb.append('_');
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A path the platform accepts: not empty, no NUL, and on Windows none of <>:"|?* (apart from
	 * the drive colon).
	 */
	public static boolean isPathValid(String path)
	{
		if (path == null || path.length() == 0 || path.indexOf('\0') != -1)
		{
			return false;
		}
		if (Util.isWindowsOS())
		{
			for (int i = 0; i < path.length(); i++)
			{
				char c = path.charAt(i);
				boolean driveColon = c == ':' && i == 1 && Character.isLetter(path.charAt(0));
				if (c < 32 || (!driveColon && "<>:\"|?*".indexOf(c) != -1))
				{
					return false;
				}
			}
		}
		try
		{
			Paths.get(path);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * A valid path that also has a file part.
	 */
	public static boolean isFileNameValid(String fileName)
	{
		return isPathValid(fileName) && calculateFileNameNoIO(fileName).length() > 0;
	}

	/**
	 * Prints a warning when the name is longer than Windows' 259 characters.
	 */
	public static void checkFileNameLengthAndWarn(String fileName)
	{
		if (fileName != null && fileName.length() > 259)
		{
			System.err.println("Warning: file name is " + fileName.length() + " characters long (more than 259): \"" + fileName + "\"");
		}
	}

	// ------------------------------------------------------------------
	// Numbered files
	// ------------------------------------------------------------------

	public static String calculateNumberedFileName(String path, String fileName, int number)
	{
		String p = path == null ? "" : withSeparator(path);
		return p + fileName + "~" + number;
	}

	/**
	 * The first number from startNumber on whose numbered file does not exist.
	 */
	public static int findAvailableFileName(String path, String fileName, int startNumber)
	{
		int number = Math.max(0, startNumber);
		while (new File(calculateNumberedFileName(path, fileName, number)).exists())
		{
			number++;
		}
		return number;
	}

	// ------------------------------------------------------------------
	// File system queries
	// ------------------------------------------------------------------

	public static boolean exists(String fileName)
	{
		return fileName != null && fileName.length() > 0 && new File(fileName).exists();
	}

	public static boolean isDirectory(String fileName)
	{
		return fileName != null && fileName.length() > 0 && new File(fileName).isDirectory();
	}

	public static long size(String fileName)
	{
		return new File(fileName).length();
	}

	public static long lastModified(String fileName)
	{
		return new File(fileName).lastModified();
	}

	/**
	 * The space left for this user on the drive or file system holding the path.
	 */
	public static long getFreeSpace(String path)
	{
		File file = new File(path);
		if (Util.isWindowsOS() && path.length() == 2 && path.charAt(1) == ':')
		{
			file = new File(path + File.separator);
		}
		return file.getUsableSpace();
	}

	/**
	 * True when a file lies anywhere below the folder.
	 */
	public static boolean doesDirectoryContainAFile(String path)
	{
		File[] files = new File(path).listFiles();
		if (files == null)
		{
			return false;
		}
		for (File file : files)
		{
			if (file.isFile())
			{
				return true;
			}
		}
		for (File file : files)
		{
			if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()) && doesDirectoryContainAFile(file.getPath()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares two files byte by byte. Returns the number of bytes compared: positive when the
	 * files are equal, zero or negative when they differ (files of different size give 0), and
	 * -1 when a file cannot be read.
	 */
	public static long compareFilesEqualsBytes(String fileName1, String fileName2)
	{
		File file1 = new File(fileName1);
		File file2 = new File(fileName2);
		if (!file1.isFile() || !file2.isFile())
		{
			return -1;
		}
		if (file1.length() != file2.length())
		{
			return 0;
		}
		long compared = 0;
		byte[] buffer1 = new byte[65536];
		byte[] buffer2 = new byte[65536];
		try (InputStream in1 = new FileInputStream(file1); InputStream in2 = new FileInputStream(file2))
		{
			while (true)
			{
				int n1 = in1.readNBytes(buffer1, 0, buffer1.length);
				int n2 = in2.readNBytes(buffer2, 0, buffer2.length);
				int n = Math.min(n1, n2);
				for (int i = 0; i < n; i++)
				{
					if (buffer1[i] != buffer2[i])
					{
						return -(compared + i + 1);
					}
				}
				compared += n;
				if (n1 != n2)
				{
					return -compared;
				}
				if (n1 == 0)
				{
					return compared;
				}
			}
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/**
	 * True when the file's text (default encoding) contains the given text.
	 */
	public static boolean fileContainsText(String fileName, String text)
	{
		if (text == null || text.length() == 0)
		{
			return true;
		}
		char[] buffer = new char[Math.max(65536, text.length() * 2)];
		String carry = "";
		try (Reader reader = new InputStreamReader(new FileInputStream(fileName), Charset.defaultCharset()))
		{
			int n;
			while ((n = reader.read(buffer)) != -1)
			{
				String chunk = carry + new String(buffer, 0, n);
				if (chunk.contains(text))
				{
					return true;
				}
				int keep = Math.min(chunk.length(), text.length() - 1);
				carry = chunk.substring(chunk.length() - keep);
			}
			return false;
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------
	// Listing
	// ------------------------------------------------------------------

	private static boolean hasWildcard(String s)
	{
		return s.indexOf('*') != -1 || s.indexOf('?') != -1;
	}

	private static Pattern wildcardPattern(String wildcard)
	{
		if (wildcard == null || wildcard.length() == 0)
		{
			return null;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : wildcard.toCharArray())
		{
			if (c == '*')
			{
				regex.append(".*");
			}
			else if (c == '?')
			{
				regex.append('.');
			}
			else
			{
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Util.isWindowsOS() ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}

	private static boolean isExcluded(String folder, List<String> excludePaths)
	{
		if (excludePaths == null)
		{
			return false;
		}
		for (Object exclude : excludePaths)
		{
			if (exclude == null)
			{
				continue;
			}
			String e = withSeparator(exclude.toString());
			if (Util.isWindowsOS() ? e.equalsIgnoreCase(folder) : e.equals(folder))
			{
				return true;
			}
		}
		return false;
	}

	private static File[] sortedListing(String folder)
	{
		File[] files = new File(folder).listFiles();
		if (files != null)
		{
			Arrays.sort(files, (a, b) ->
			{
				int c = a.getName().compareToIgnoreCase(b.getName());
				return c != 0 ? c : a.getName().compareTo(b.getName());
			});
		}
		return files;
	}

	private static boolean matches(Pattern[] patterns, String name)
	{
		for (Pattern pattern : patterns)
		{
			if (pattern != null && !pattern.matcher(name).matches())
			{
				return false;
			}
		}
		return true;
	}

	private static void collectFiles(String folder, boolean subdirectories, boolean includeDirectories, List<String> excludePaths, Pattern[] patterns, List<String> result)
	{
		File[] files = sortedListing(folder);
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (!file.isDirectory() && matches(patterns, file.getName()))
			{
				result.add(folder + file.getName());
			}
		}
		for (File file : files)
		{
			if (!file.isDirectory())
			{
				continue;
			}
			String sub = folder + file.getName() + File.separator;
			if (isExcluded(sub, excludePaths))
			{
				continue;
			}
			if (includeDirectories && matches(patterns, file.getName()))
			{
				result.add(sub);
			}
			if (subdirectories && !Files.isSymbolicLink(file.toPath()))
			{
				collectFiles(sub, true, includeDirectories, excludePaths, patterns, result);
			}
		}
	}

	/**
	 * Full names of the files in a folder. The path is a folder, or a folder followed by a
	 * wildcard pattern for the file names (e.g. "/logs/Crash log*.*").
	 */
	public static List<String> findAllFilesInDirectory(String path, boolean subdirectories)
	{
		return findAllFilesInDirectory(path, subdirectories, false, null, "");
	}

	public static List<String> findAllFilesInDirectory(String path, boolean subdirectories, List<String> excludePaths)
	{
		return findAllFilesInDirectory(path, subdirectories, false, excludePaths, "");
	}

	public static List<String> findAllFilesInDirectory(String path, boolean subdirectories, boolean includeDirectories)
	{
		return findAllFilesInDirectory(path, subdirectories, includeDirectories, null, "");
	}

	/**
	 * @param includeDirectories also list the folders (with separator)
	 * @param excludePaths folders that are skipped with everything below them
	 * @param fileNamePattern wildcard for the names; "" means all
	 */
	public static List<String> findAllFilesInDirectory(String path, boolean subdirectories, boolean includeDirectories, List<String> excludePaths, String fileNamePattern)
	{
		List<String> result = new ArrayList<String>();
		if (path == null)
		{
			return result;
		}
		String folder = path;
		Pattern pathPattern = null;
		if (!isFolderName(folder) && hasWildcard(calculateFileNameNoIO(folder)))
		{
			pathPattern = wildcardPattern(calculateFileNameNoIO(folder));
			folder = calculatePathNoIO(folder);
		}
		folder = withSeparator(folder);
		if (folder.length() == 0 || !new File(folder).isDirectory() || isExcluded(folder, excludePaths))
		{
			return result;
		}
		collectFiles(folder, subdirectories, includeDirectories, excludePaths, new Pattern[] { pathPattern, wildcardPattern(fileNamePattern) }, result);
		return result;
	}

	private static DirectoryTree buildTree(String folder, boolean subdirectories, List<String> excludePaths, Pattern pattern)
	{
		DirectoryTree tree = new DirectoryTree(folder);
		File[] files = sortedListing(folder);
		if (files == null)
		{
			return tree;
		}
		tree.subdirectories = new ArrayList<DirectoryTree>();
		for (File file : files)
		{
			if (!file.isDirectory())
			{
				continue;
			}
			String sub = folder + file.getName() + File.separator;
			if (isExcluded(sub, excludePaths))
			{
				continue;
			}
			DirectoryTree subTree;
			if (subdirectories && !Files.isSymbolicLink(file.toPath()))
			{
				subTree = buildTree(sub, true, excludePaths, pattern);
			}
			else
			{
				subTree = new DirectoryTree(sub);
			}
			if (pattern == null || pattern.matcher(file.getName()).matches())
			{
				tree.subdirectories.add(subTree);
			}
			else if (subTree.subdirectories != null)
			{
				// A folder whose name does not match still lends its matching subfolders
				tree.subdirectories.addAll(subTree.subdirectories);
			}
		}
		return tree;
	}

	/**
	 * The folder with its subfolders (all levels when subdirectories is true); null when the path
	 * is not a folder.
	 */
	public static DirectoryTree findAllDirectoriesInDirectory(String path, boolean subdirectories)
	{
		if (path == null || !isDirectory(path))
		{
			return null;
		}
		return buildTree(withSeparator(path), subdirectories, null, null);
	}

	public static List<String> findAllDirectoriesInDirectoryAsList(String path, boolean subdirectories)
	{
		return findAllDirectoriesInDirectoryAsList(path, subdirectories, null, "");
	}

	/**
	 * Full names (with separator) of the folders below path, parents before their children; the
	 * folder itself is not included.
	 */
	public static List<String> findAllDirectoriesInDirectoryAsList(String path, boolean subdirectories, List<String> excludePaths, String directoryNamePattern)
	{
		List<String> result = new ArrayList<String>();
		if (path == null || !isDirectory(path) || isExcluded(withSeparator(path), excludePaths))
		{
			return result;
		}
		DirectoryTree tree = buildTree(withSeparator(path), subdirectories, excludePaths, wildcardPattern(directoryNamePattern));
		addTreeToList(tree, result);
		return result;
	}

	private static void addTreeToList(DirectoryTree tree, List<String> result)
	{
		if (tree.subdirectories == null)
		{
			return;
		}
		for (DirectoryTree sub : tree.subdirectories)
		{
			result.add(sub.fullName);
			addTreeToList(sub, result);
		}
	}

	// ------------------------------------------------------------------
	// Changing the file system
	// ------------------------------------------------------------------

	/**
	 * Creates the folder and its parents. True when the folder exists afterwards; with
	 * throwOnError a failure throws instead.
	 */
	public static boolean mkdirs(File folder, boolean throwOnError)
	{
		if (folder == null)
		{
			if (throwOnError)
			{
				throw new RuntimeException("mkdirs: no folder given");
			}
			return false;
		}
		folder.mkdirs();
		boolean ok = folder.isDirectory();
		if (!ok && throwOnError)
		{
			throw new RuntimeException("The folder \"" + folder + "\" could not be created");
		}
		return ok;
	}

	public static boolean mkdirs(File folder)
	{
		return mkdirs(folder, true);
	}

	public static boolean mkdirs(String folder, boolean throwOnError)
	{
		return mkdirs(folder == null || folder.length() == 0 ? null : new File(folder), throwOnError);
	}

	public static boolean mkdirs(String folder)
	{
		return mkdirs(folder, true);
	}

	/**
	 * Deletes a file, or a folder (with recursive also everything in it). True when it is gone.
	 */
	public static boolean delete(String fileName, boolean recursive)
	{
		if (fileName == null || fileName.length() == 0)
		{
			return false;
		}
		File file = new File(fileName);
		if (!file.exists() && !Files.isSymbolicLink(file.toPath()))
		{
			return false;
		}
		if (recursive && file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					delete(f.getPath(), true);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Moves or renames a file or folder. An existing target is only replaced with overwrite.
	 */
	public static boolean rename(File from, File to, boolean overwrite)
	{
		if (!from.exists())
		{
			return false;
		}
		boolean sameFile = from.getAbsolutePath().equalsIgnoreCase(to.getAbsolutePath());
		if (to.exists() && !sameFile && !overwrite)
		{
			return false;
		}
		try
		{
			if (overwrite && !sameFile)
			{
				Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			else
			{
				Files.move(from.toPath(), to.toPath());
			}
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			System.err.println("Rename of \"" + from + "\" to \"" + to + "\" failed: " + e);
			return false;
		}
	}

	public static boolean rename(String from, String to, boolean overwrite)
	{
		return rename(new File(from), new File(to), overwrite);
	}

	/**
	 * Copies a file.
	 *
	 * @param overwrite replace an existing target
	 * @param keepLastModified give the copy the original's time stamps
	 * @param createPath create the target's folder when missing
	 */
	public static boolean copy(String from, String to, boolean overwrite, boolean keepLastModified, boolean createPath)
	{
		File fromFile = new File(from);
		File toFile = new File(to);
		if (!fromFile.isFile())
		{
			return false;
		}
		if (toFile.exists() && !overwrite)
		{
			return false;
		}
		if (createPath && toFile.getAbsoluteFile().getParentFile() != null)
		{
			toFile.getAbsoluteFile().getParentFile().mkdirs();
		}
		try
		{
			List<StandardCopyOption> options = new ArrayList<StandardCopyOption>();
			if (overwrite)
			{
				options.add(StandardCopyOption.REPLACE_EXISTING);
			}
			if (keepLastModified)
			{
				options.add(StandardCopyOption.COPY_ATTRIBUTES);
			}
			Files.copy(fromFile.toPath(), toFile.toPath(), options.toArray(new StandardCopyOption[0]));
			return true;
		}
		catch (IOException e)
		{
			System.err.println("Copy of \"" + from + "\" to \"" + to + "\" failed: " + e);
			return false;
		}
	}

	/**
	 * Takes the lock on the lock file (creating it). Returns null when another holder (another
	 * process, or another thread of this one) has the lock, unless wait is set, which blocks until
	 * it is free.
	 */
	public static LockFile createLockFile(String fileName, boolean wait)
	{
		String key = new File(fileName).getAbsolutePath();
		// A lock of this process is checked here without opening the file again: on some systems
		// closing a second handle of the file would drop the lock already held.
		synchronized (HELD_LOCKS)
		{
			while (HELD_LOCKS.contains(key))
			{
				if (!wait)
				{
					return null;
				}
				try
				{
					HELD_LOCKS.wait();
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
			HELD_LOCKS.add(key);
		}
		RandomAccessFile randomAccessFile = null;
		try
		{
			randomAccessFile = new RandomAccessFile(fileName, "rw");
			FileChannel channel = randomAccessFile.getChannel();
			FileLock fileLock = wait ? channel.lock() : channel.tryLock();
			if (fileLock != null)
			{
				return new LockFile(fileName, key, randomAccessFile, fileLock);
			}
		}
		catch (IOException | OverlappingFileLockException e)
		{
			System.err.println("Lock file \"" + fileName + "\" could not be taken: " + e);
		}
		closeQuietly(randomAccessFile);
		releaseHeldLock(key);
		return null;
	}

	private static void releaseHeldLock(String key)
	{
		synchronized (HELD_LOCKS)
		{
			HELD_LOCKS.remove(key);
			HELD_LOCKS.notifyAll();
		}
	}

	private static void closeQuietly(RandomAccessFile randomAccessFile)
	{
		if (randomAccessFile != null)
		{
			try
			{
				randomAccessFile.close();
			}
			catch (IOException e)
			{
				// ignored
			}
		}
	}

	// ------------------------------------------------------------------
	// Reading
	// ------------------------------------------------------------------

	private static Charset charset(String encoding)
	{
		return encoding == null || encoding.length() == 0 ? Charset.defaultCharset() : Charset.forName(encoding);
	}

	public static BufferedReader createBufferedReader(String fileName, String encoding)
	{
		try
		{
			return new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset(encoding)));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static byte[] readDataFromFile(String fileName)
	{
		try
		{
			return Files.readAllBytes(Paths.get(fileName));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static String readFile(String fileName)
	{
		return readFile(fileName, null);
	}

	public static String readFile(String fileName, String encoding)
	{
		return new String(readDataFromFile(fileName), charset(encoding));
	}

	/**
	 * The text of at most the first maxBytes bytes.
	 */
	public static String readFile(String fileName, String encoding, int maxBytes)
	{
		try (InputStream in = new FileInputStream(fileName))
		{
			return new String(in.readNBytes(Math.max(0, maxBytes)), charset(encoding));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static ArrayList<String> readLinesInFile(String fileName)
	{
		return readLinesInFile(fileName, null);
	}

	public static ArrayList<String> readLinesInFile(String fileName, String encoding)
	{
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader reader = createBufferedReader(fileName, encoding))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return lines;
	}

	/**
	 * The first line; null for an empty file.
	 */
	public static String readFirstLineInFile(String fileName)
	{
		return readFirstLineInFile(fileName, null);
	}

	public static String readFirstLineInFile(String fileName, String encoding)
	{
		try (BufferedReader reader = createBufferedReader(fileName, encoding))
		{
			return reader.readLine();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------
	// Writing
	// ------------------------------------------------------------------

	private static BufferedWriter openWriter(String fileName, boolean append, String encoding) throws IOException
	{
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append), charset(encoding)));
	}

	public static BufferedWriter createBufferedWriter(String fileName, boolean append, String encoding)
	{
		try
		{
			return openWriter(fileName, append, encoding);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void writeLinesToFile(String fileName, ArrayList<String> lines)
	{
		writeLinesToFile(fileName, lines, false, null);
	}

	public static void writeLinesToFile(String fileName, ArrayList<String> lines, boolean append, String encoding)
	{
		try (BufferedWriter writer = openWriter(fileName, append, encoding))
		{
			for (String line : lines)
			{
				writer.write(line);
				writer.newLine();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends the text as one line (the file is created when missing).
	 */
	public static void writeAppendLinesToFile(String fileName, String line, String encoding)
	{
		try (BufferedWriter writer = openWriter(fileName, true, encoding))
		{
			writer.write(line);
			writer.newLine();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void writeUsingTempFile(String fileName, WriteUsingTempFileAction action)
	{
		writeUsingTempFile(fileName, false, null, action);
	}

	public static void writeUsingTempFile(String fileName, String encoding, WriteUsingTempFileAction action)
	{
		writeUsingTempFile(fileName, false, encoding, action);
	}

	/**
	 * Writes the file through a temp file beside it, which then replaces the file; a failed
	 * write leaves the old file untouched. When the action asks for it and the file exists, the
	 * old content is kept as the first free numbered backup (from getStartBackupNumber) in the
	 * action's backup folder, which is created when missing. With append the new content follows
	 * the old. Failures are thrown as RuntimeException.
	 */
	public static void writeUsingTempFile(String fileName, boolean append, String encoding, WriteUsingTempFileAction action)
	{
		File target = new File(fileName);
		boolean backup = action.backupOldFile() && target.isFile();
		String backupFileName = null;
		int backupNumber = 0;
		if (backup)
		{
			int startNumber = action.getStartBackupNumber();
			String backupPath = action.calculateBackupPath(startNumber, fileName);
			if (backupPath.length() > 0 && !new File(backupPath).isDirectory())
			{
				mkdirs(backupPath);
			}
			String name = calculateFileNameNoIO(fileName);
			backupNumber = findAvailableFileName(backupPath, name, startNumber);
			backupFileName = calculateNumberedFileName(backupPath, name, backupNumber);
		}

		action.targetFileName = fileName;
		action.encoding = encoding;
		action.append = append;

		String tempFileName = fileName + "." + TEMP_COUNTER.incrementAndGet() + ".temp";
		File tempFile = new File(tempFileName);
		boolean done = false;
		try
		{
			tempFile.delete();
			action.saveFile(tempFileName, !backup, backupFileName);
			if (!tempFile.isFile())
			{
				throw new IOException("The temp file \"" + tempFileName + "\" was not written");
			}
			if (backup)
			{
				Files.copy(target.toPath(), Paths.get(backupFileName), StandardCopyOption.COPY_ATTRIBUTES);
			}
			replace(tempFile.toPath(), target.toPath());
			done = true;
		}
		catch (IOException e)
		{
			throw new RuntimeException("Writing \"" + fileName + "\" failed: " + e.getMessage(), e);
		}
		finally
		{
			if (!done)
			{
				tempFile.delete();
			}
		}

		if (backup)
		{
			action.saveBackupNumberAndFileName(backupNumber + 1, backupFileName);
		}
	}

	private static void replace(Path from, Path to) throws IOException
	{
		try
		{
			Files.move(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (AtomicMoveNotSupportedException e)
		{
			Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
