/*
 * Browses the file system in a list dialog and reports the chosen file or directory to registered
 * listeners. loadFileList sets currentPath and fills fileList with the filtered entries, and
 * createFileDialog shows them with currentPath as the title. Picking a directory reloads the list
 * and opens a new dialog for it, while picking a file fires the file listeners. When directory
 * mode is on, a positive button fires the directory listeners with currentPath. Filter settings
 * are read whenever a list is loaded, so setters take effect from the next directory opened after
 * they are called.
 */
package de.zalderen.fast_connections.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDialog
{
	private final String TAG = getClass().getName();
	
	private static final String PARENT_DIR = "..";
	private static final String DEFAULT_USE_FOLDER_TEXT = "Select directory";
	
	/**
	 * The entry names shown by the current dialog; the index of a clicked item is resolved against
	 * this array.
	 */
	private String[] fileList;
	private File currentPath;
	
	public interface FileSelectedListener
	{
		void fileSelected(File file);
	}
	
	public interface DirectorySelectedListener
	{
		void directorySelected(File directory);
	}
	
	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileDialog.FileSelectedListener>();
	private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<FileDialog.DirectorySelectedListener>();
	private final Activity activity;
	/**
	 * The starting directory; above it no ".." entry is offered.
	 */
	private String rootPath;
	private boolean selectDirectoryOption;
	private String fileEndsWith;
	private String messageSelectDir = DEFAULT_USE_FOLDER_TEXT;
	
	/**
	 * A nonexistent start path falls back to the external storage directory, which then becomes
	 * the root. The first list is loaded here, before any setter can run.
	 */
	public FileDialog(Activity activity, File path)
	{
		this.activity = activity;
		if (!path.exists()) path = Environment.getExternalStorageDirectory();
		this.rootPath = path.getAbsolutePath();
		loadFileList(path);
	}
	
	/**
	 * @return file dialog
	 */
	public Dialog createFileDialog()
	{
		// builder.show() already displays the dialog, and the same instance is returned.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(currentPath.getPath());
		
		// The button appears only when directory mode was enabled before the dialog was built.
		if (selectDirectoryOption)
		{
			builder.setPositiveButton(messageSelectDir, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Log.d(TAG, currentPath.getPath());
					fireDirectorySelectedEvent(currentPath);
				}
			});
		}
		
		builder.setItems(fileList, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String fileChosen = fileList[which];
				File chosenFile = getChosenFile(fileChosen);
				// Choosing a directory, including "..", replaces the current dialog with a new one
				// for that directory; choosing anything else is reported as a selected file.
				if (chosenFile.isDirectory())
				{
					loadFileList(chosenFile);
					dialog.cancel();
					dialog.dismiss();
					showDialog();
				}
				else fireFileSelectedEvent(chosenFile);
			}
		});
		
		dialog = builder.show();
		return dialog;
	}

	public void addFileListener(FileSelectedListener listener)
	{
		fileListenerList.add(listener);
	}
	
	public void removeFileListener(FileSelectedListener listener)
	{
		fileListenerList.remove(listener);
	}
	
	public void setSelectDirectoryOption(boolean selectDirectoryOption)
	{
		this.selectDirectoryOption = selectDirectoryOption;
	}
	
	public void addDirectoryListener(DirectorySelectedListener listener)
	{
		dirListenerList.add(listener);
	}
	
	public void removeDirectoryListener(DirectorySelectedListener listener)
	{
		dirListenerList.remove(listener);
	}

	/**
	 * Show file dialog
	 */
	public void showDialog()
	{
		createFileDialog().show();
	}
	
	private void fireFileSelectedEvent(final File file)
	{
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileDialog.FileSelectedListener>()
				{
			
					@Override
					public void fireEvent(FileSelectedListener listener)
					{
						listener.fileSelected(file);
					}
				});
	}
	
	private void fireDirectorySelectedEvent(final File directory)
	{
		dirListenerList.fireEvent(new ListenerList.FireHandler<FileDialog.DirectorySelectedListener>()
				{
			
					@Override
					public void fireEvent(DirectorySelectedListener listener)
					{
						listener.directorySelected(directory);
					}
				});
	}

	/**
	 * Builds the entry list for a path: ".." first when allowed, then readable entries that pass
	 * the filter, in the order File.list returns them. A path that does not exist yields an empty
	 * list.
	 */
	private void loadFileList(File path)
	{
		this.currentPath = path;
		List<String> r = new ArrayList<String>();
		if (path.exists())
		{
			if (path.getParentFile() != null && !rootPath.equals(path.getAbsolutePath())) r.add(PARENT_DIR);
			FilenameFilter filter = new FilenameFilter(){
				
				@Override
				public boolean accept(File dir, String filename)
				{
					File sel = new File(dir, filename);
					if (!sel.canRead()) return false;
					if (selectDirectoryOption) return sel.isDirectory();
					else
					{
						// The suffix is compared in lower case on both sides, e.g.
						// setFileEndsWith(".CSV") accepts "Data.Csv". With no suffix set, every
						// readable file is listed.
						boolean endsWith = fileEndsWith != null ? filename.toLowerCase().endsWith(fileEndsWith) : true;
						return endsWith || sel.isDirectory();
					}
				}
			};
		
			String[] names = path.list(filter);
			if (names != null) Collections.addAll(r, names);
		}
		fileList = (String[]) r.toArray(new String[r.size()]);
	}
	
	private File getChosenFile(String fileChosen)
	{
		// ".." maps to the parent of the current directory; any other name is resolved inside it.
		if (fileChosen.equals(PARENT_DIR)) return currentPath.getParentFile();
		else return new File(currentPath, fileChosen);
	}

	public void setFileEndsWith(String fileEndsWith)
	{
		this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : fileEndsWith;
	}
	
	public void setMessageSelectDir(String msg){
		this.messageSelectDir = msg;
	}

}
