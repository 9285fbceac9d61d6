/*
 * A DocumentsProvider under its own authority that maps each document id to a path under one
 * temporary folder, so code given a tree URI can create and write real files there. install() must
 * run first: it creates the folder, stores it in the static field every callback reads, and
 * registers the provider. queryDocument reports the root "." as a directory that allows creation.
 * createDocument makes the file and hooks a writer into the shadow content resolver, so a test can
 * read the written files from folder afterwards.
 */
package de.zalderen.drulo.view.activity;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Supplier;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the folder a user picks in the system's document tree picker
 * (ACTION_OPEN_DOCUMENT_TREE): a DocumentsProvider over one temporary directory, so
 * DocumentFile.fromTreeUri(...).createFile(...) writes real files the test can read.
 */
public class TreeDocuments extends DocumentsProvider {

    static final String AUTHORITY = "de.zalderen.drulo.test.documents";
    private static final String[] COLUMNS = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.COLUMN_SIZE};

    /**
     * Null until install() runs, and replaced by each later call.
     */
    static File folder;

    /** Registers the provider over a fresh directory and returns the tree URI the picker would give. */
    static Uri install() throws IOException {
        folder = Files.createTempDirectory("tree").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeDocuments.class).create(info);
        // Document id "." resolves to the folder itself, so the tree URI points at the temporary
        // directory.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ".");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File file = new File(folder, documentId);
        // Every document, files included, carries FLAG_DIR_SUPPORTS_CREATE; for "." this is what
        // lets a caller create files in the tree.
        cursor.addRow(new Object[]{documentId, file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream",
                file.getName(), DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE, file.length()});
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (String name : new File(folder, parentDocumentId).list()) {
            // Children use their bare file name as both id and display name, with flags 0 and a
            // fixed MIME type.
            cursor.addRow(new Object[]{name, "application/octet-stream", name, 0, new File(folder, name).length()});
        }
        return cursor;
    }

    /**
     * Creates the file and lets the resolver write it directly: Robolectric's ParcelFileDescriptor
     * needs java.io opened to it on Java 17, which the build does not do.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        final File file = new File(new File(folder, parentDocumentId), displayName);
        try {
            // createNewFile returns false for an existing name, so creating the same display name
            // twice throws FileNotFoundException rather than choosing another name.
            if (!file.createNewFile()) {
                throw new FileNotFoundException(displayName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        Supplier<OutputStream> writer = new Supplier<OutputStream>() {
            @Override
            public OutputStream get() {
                try {
                    // Each get() opens a new FileOutputStream, which truncates the file, so every
                    // write replaces earlier content.
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ".");
        // The URI is built from the display name, the same id this method returns, so a write to
        // the new document's URI reaches this supplier.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree, displayName), writer);
        return displayName;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // Every id counts as inside the tree, so document URIs built under the tree for any child
        // are accepted.
        return true;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(folder, documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
