/*
 * Browses the device file system on its own thread and shows the roots, folders and .jpg or .gif
 * files in an implicit List whose commands go to CountX. run loads the icons, then either lists
 * the current directory or shows an alert when the FileConnection API is absent. The static
 * currentPath is shared by every instance and by getCurrentUrl; "/" means the roots view.
 * changeDirectory updates currentPath and relists it. openImage decodes a chosen file in the
 * current folder, hands it to CountX.appendItem and then calls saveLists(true).
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser extends Thread {
    /**
     * "/" selects the roots listing; otherwise it is built by joining the chosen entries, for
     * example "C:/" then "C:/photos/".
     */
    static String currentPath = "/";

    /**
     * These are static so that changeDirectory removes the same Command objects that listDirectory
     * added. Their labels are looked up once, when the class loads.
     */
    public static final Command backCommand = new Command(Localization.getString("BACK"), Command.BACK, 0);
    public static final Command selectCommand = new Command(Localization.getString("SELECT"), Command.ITEM, 0);
    public static final Command cancelCommand = new Command(Localization.getString("CANCEL"), Command.CANCEL, 0);
    public static final Command saveCommand = new Command(Localization.getString("SAVE"), Command.OK, 0);

    private List list;
    private CountX countX;
    /**
     * In save mode only folders are listed and Save is offered; image files are left out.
     */
    boolean saveMode = false;
    /**
     * These stay null if loading fails in run, and List.append then shows the entries without an
     * icon.
     */
    private Image driveIcon = null;
    private Image folderIcon = null;
    private Image imageIcon = null;

    public FileBrowser(CountX countX) {
        this.countX = countX;
        this.saveMode = false;
    }

    public FileBrowser(CountX countX, boolean save) {
        this.countX = countX;
        this.saveMode = true;
    }

    public final void run() {
        try {
            driveIcon = Image.createImage("/drive.gif");
            folderIcon = Image.createImage("/folder.png");
            imageIcon = Image.createImage("/img.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This property is set only where the FileConnection optional package is present, so
        // without it the file system cannot be browsed.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            try {
                listDirectory();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer msg = new StringBuffer(countX.getAppProperty("MIDlet-Name")).append("\n")
                    .append(countX.getAppProperty("MIDlet-Vendor"))
                    .append("\nFileConnection API not available");
            Alert alert = new Alert(null, msg.toString(), null, AlertType.INFO);
            // The alert closes by itself after 3000 ms.
            alert.setTimeout(3000);
            Display.getDisplay(countX).setCurrent(alert);
        }
    }

    /**
     * Builds a new List for currentPath on every call and makes it current. The folder connection
     * is closed after its listing has been read, or when an IOException occurs.
     */
    void listDirectory() {
        FileConnection currentDir = null;
        // Iterate file list
        try {
            boolean listingRoots = false;

            Enumeration e;
            // In the root listing every entry gets the drive icon and only Cancel is offered.
            if ("/".equals(currentPath)) {
                // the very special root path
                e = FileSystemRegistry.listRoots();
                listingRoots = true;

                list = new List(currentPath, List.IMPLICIT);
                list.addCommand(cancelCommand);
            } else {
                // a normal path in the fs hierarchy
                currentDir = (FileConnection) Connector
                        .open(new StringBuffer().append("file://localhost/").append(currentPath).toString());
                e = currentDir.list();
                listingRoots = false;

                list = new List(currentPath, List.IMPLICIT);
                // The first entry "/" is the go-up item; PathOpener passes it to changeDirectory,
                // which climbs one level.
                list.append("/", folderIcon);

                if (saveMode) {
                    list.addCommand(saveCommand);
                }

                list.addCommand(backCommand);
            }

            // add the filenames to the list
            while (e.hasMoreElements()) {
                String iterationPath = (String) e.nextElement();
                if (listingRoots) {
                    list.append(iterationPath, driveIcon);
                } else {
                    // A trailing '/' marks a folder. Other files appear only outside save
                    // mode, and only with .jpg or .gif in all-lower or all-upper case.
                    if (iterationPath.charAt(iterationPath.length() - 1) == '/') {
                        list.append(iterationPath, folderIcon);
                    } else if (!saveMode
                            && (iterationPath.endsWith(".jpg") || iterationPath.endsWith(".JPG")
                                    || iterationPath.endsWith(".gif") || iterationPath.endsWith(".GIF"))) {
                        list.append(iterationPath, imageIcon);
                    }
                }
            }

            // Choosing any entry fires selectCommand at CountX, which handles every command from
            // this list.
            list.setSelectCommand(selectCommand);
            list.setCommandListener(this.countX);

            if (currentDir != null) {
                currentDir.close();
            }

            Display.getDisplay(countX).setCurrent(list);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A folder that fails to list is closed as well.
            try {
                if (currentDir != null) {
                    currentDir.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works from the path shown before the change. From the roots, "/" stays put and any other
     * entry becomes the new path. Elsewhere, "/" goes up one level and any other entry is appended
     * to the path.
     */
    final void changeDirectory(String path) {
        if (FileBrowser.currentPath.equals("/")) {
            list.removeCommand(backCommand);

            if (saveMode) {
                list.removeCommand(saveCommand);
            }

            list.addCommand(cancelCommand);
            if (path.equals("/")) {
                return;
            }

            currentPath = path;
        } else if (path.equals("/")) {
            // The search starts before the trailing '/'. "C:/photos/" finds index 2 and becomes
            // "C:/". "C:/" finds nothing and becomes "/".
            int j = currentPath.lastIndexOf('/', currentPath.length() - 2);
            if (j != -1) {
                currentPath = currentPath.substring(0, j + 1);
            } else {
                currentPath = "/";
            }

        } else {
            // "C:/" plus "photos/" gives "C:/photos/".
            currentPath = new StringBuffer().append(currentPath).append(path).toString();
        }

        listDirectory();
    }

    /**
     * Calls on the same browser run one at a time. The file is looked up under currentPath, so the
     * path passed in is just the entry name.
     */
    synchronized final void openImage(String path) {
        FileConnection conn = null;
        InputStream input = null;
        try {
            conn = (FileConnection) Connector
                    .open(new StringBuffer().append("file://localhost/").append(currentPath).append(path).toString());
            if (conn.exists()) {
                input = conn.openInputStream();
                Image image = Image.createImage(input);

                countX.appendItem(image);
                countX.saveLists(true);
                
                input.close();
                conn.close();
            } else {
                // A missing file goes to the same catch as a decode failure, so the connection is
                // closed in both cases.
                throw new IOException("File does not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file, or one that fails to decode, is closed as well.
            try {
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * The path ends in '/', so a file name can be appended directly, as SaveImageTask does.
     */
    public static String getCurrentUrl() {
        return new StringBuffer().append("file://localhost/").append(currentPath).toString();
    }
}
