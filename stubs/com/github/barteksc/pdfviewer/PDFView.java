// Stand-in for AndroidPdfViewer (a renderer): a plain view that renders nothing. load() counts the
// PDF's pages with OpenPDF and reports the load and the shown page; a horizontal swipe turns the
// page. A file that can't be read reaches the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;

public class PDFView extends View {
    private Configurator configurator;
    private int pageCount;
    private int currentPage;
    private float downX;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void showPage(int page) {
        currentPage = page;
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && configurator != null) {
            float dx = event.getX() - downX;
            int page = currentPage + (dx < -getWidth() / 4f ? 1 : dx > getWidth() / 4f ? -1 : 0);
            if (page != currentPage && page >= 0 && page < pageCount) {
                if (configurator.onPageScrollListener != null) {
                    // The offset is always 0 here; AndroidPdfViewer reports how far the scroll has
                    // moved between pages.
                    configurator.onPageScrollListener.onPageScrolled(page, 0);
                }
                showPage(page);
            }
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageScrollListener onPageScrollListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * Ignored in this stub, as are swipeHorizontal, spacing and the onPageError listener;
         * AndroidPdfViewer uses them for rendering, scroll direction, page gaps and page render
         * errors.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScrollListener = listener;
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public void load() {
            configurator = this;
            try {
                // Pages are counted on the caller's thread, so the listeners run before load()
                // returns; AndroidPdfViewer decodes in the background and calls back later.
                PdfReader reader = new PdfReader(file.getPath());
                pageCount = reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            showPage(Math.min(defaultPage, pageCount - 1));
        }
    }
}
