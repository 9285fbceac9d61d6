// Stand-in for PDFjet (com.pdfjet), handing on to Apache PDFBox: the document written to an
// output stream by close(). Only the members this app calls.
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PDF {

    final PDDocument document = new PDDocument();
    final List<Page> pages = new ArrayList<>();
    private final OutputStream out;

    public PDF(OutputStream out) {
        this.out = out;
        document.getDocumentInformation().setCreationDate(Calendar.getInstance());
    }

    public void setTitle(String title) {
        document.getDocumentInformation().setTitle(title);
    }

    public void setSubject(String subject) {
        document.getDocumentInformation().setSubject(subject);
    }

    public void setAuthor(String author) {
        document.getDocumentInformation().setAuthor(author);
    }

    /** Finishes the pages, writes the document, then flushes and closes the stream. */
    public void close() throws Exception {
        try {
            for (Page page : pages) {
                page.finish();
            }
            PDDocumentInformation info = document.getDocumentInformation();
            info.setProducer("com.pdfjet stand-in on Apache PDFBox");
            // PDFBox closes the stream it saves to; the stream is closed here after the flush.
            document.save(new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            });
        } finally {
            document.close();
        }
        out.flush();
        out.close();
    }
}
