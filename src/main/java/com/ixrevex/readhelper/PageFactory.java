/*
 * Splits a book's text into screen pages and draws them on an Android Canvas, with a background
 * bitmap, an optional centred book title page, a chapter title on the chapter's opening page,
 * justified body lines and header and footer info bars. Subclasses load the text (openBook) and
 * fill m_lines from a buffer of length m_mbBufLen (pageDown and pageUp). This class keeps the
 * begin and end offsets of the current page and a stack of earlier page starts, so nextPage,
 * prePage, preChapter and setProgress only move offsets and ask the subclass for lines.
 * initSetting must run again after any change to setting, because it recomputes metrics, repaints
 * the background and drops the current pagination.
 */
package com.ixrevex.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.DensityUtils;
import com.ixrevex.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public abstract class PageFactory {

    protected static final String AddSpaceString = "        ";
    /**
     * Characters in this table count as non-Chinese in isNotChinese, so during justification they
     * keep their measured width instead of taking the stretched step.
     */
    private static final char[] Punctuations = new char[]{',', '。', '，', '"', '.', ':', '*', '/', '!', (char) 0x003c, (char) 0x003e, (char) 0x201c, (char) 0x201d, '-', '?', '？'};
    private String author;
    private String bookName, chapterName;
    /**
     * Chapter title text size; initSetting sets it to the body font size plus 10.
     */
    private int cFontSize = 60;
    /**
     * Width of one wide glyph at the title size, and how many of them fit across mVisibleWidth;
     * updateVisibleHeight sets both and onDrawText reuses the count to wrap the chapter title.
     */
    private int cSignleWidth;
    private int cSingleCount;

    /**
     * isBookPage is true while the title page is shown. isShowBookPage asks for the title page:
     * nextPage clears it, and prePage at the start of the first chapter sets it again.
     */
    private boolean isBookPage;

    private boolean isFirstChapter;
    private boolean isShowBookPage;

    public int level;
    protected int mLineCount; // 每页可以显示的行数
    protected int mWidth;
    protected int mHeight;
    protected int m_mbBufLen = 0; // 缓冲区长度
    /**
     * Offsets into the subclass's buffer: the current page covers m_mbBufBegin up to m_mbBufEnd,
     * and pageDown is expected to move the end forward.
     */
    protected int m_mbBufBegin = 0;// 当前页面开始位置
    protected int m_mbBufEnd = 0;
    protected Context mContext;
    protected String charsetName; // 编码类型
    /**
     * Whether the page being drawn carries the chapter title, as set by updateVisibleHeight; this
     * is separate from m_isfirstPage, which prePage sets on reaching offset 0.
     */
    private boolean isFirstPage = true;
    protected boolean m_isfirstPage, m_islastPage;
    protected int mVisibleWidth; // 绘制内容的宽
    protected Paint mPaint;
    private Paint infoPaint;
    /**
     * Filled from the first char of the two bytes decoded as UTF-8 and treated as extra whitespace
     * by isWhitespace.
     */
    private char UTF8_SPACE;
    private int infoFontPs;
    private int bookFontSize;
    public ReadSettingEntity setting;
    private int sbarHeight = 0;    //view距屏幕顶部的高度
    private Bitmap m_book_bg = null; // 背景图片
    private int mVisibleHeightTemp;   //不含章节名的高
    private int mVisibleHeight;    //含章节名的高
    /**
     * An empty string in this list is drawn as a blank gap of setting.getEmptyLineHeight() instead
     * of a text line.
     */
    protected Vector<String> m_lines = new Vector<String>(); // 存放当前页的行数组
    private DecimalFormat df = new DecimalFormat("##.##");
    /**
     * Begin offsets pushed by nextPage and popped by prePage, so going back restores the exact
     * earlier page boundary instead of re-splitting backwards.
     */
    protected Stack<Integer> pageStack = new Stack<Integer>();
    protected int lineHeight = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);
    protected int wordLineCount;
    private int bgResId = R.color.read_bg3;

    public PageFactory(Context context, int width, int height, ReadSettingEntity st, int statusBarHeight) {
        this.mWidth = width;
        this.mHeight = height;
        this.mContext = context;
        this.setting = st;
        this.sbarHeight = statusBarHeight;

        // Both paints are created before initSetting runs, because initSetting sets their size and
        // colour and draws the background.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStrokeWidth(4);

        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setTextAlign(Paint.Align.LEFT);
        infoFontPs = DensityUtils.sp2px(mContext, 12.0f);
        infoPaint.setTextSize(infoFontPs);
        bookFontSize = DensityUtils.sp2px(mContext, 32.0f);
        initSetting();
        byte[] utf8_space = new byte[]{(byte) 194, (byte) 160};
        try {
            UTF8_SPACE = new String(utf8_space, "UTF-8").charAt(0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void initSetting() {
        mPaint.setTextSize(setting.fontSize);
        mPaint.setColor(setting.textColor);
        infoPaint.setColor(setting.infoTextColor);
        // Doubling the side margin by a shift: for example width 1080 and marginWidth 40 give a
        // visible width of 1000.
        mVisibleWidth = mWidth - (setting.marginWidth << 1);
        lineHeight = setting.fontSize + setting.verticalSpacing;
        // Text area height with no chapter title: the screen height minus both margins and the
        // status bar.
        mVisibleHeightTemp = mHeight - setting.marginBottom - setting.marginTop - sbarHeight;
        cFontSize = setting.fontSize + 10;
        createBg();
        // Clearing the lines and the stack and pulling the end back to the begin makes the next
        // pageDown split again from the current page start with the new metrics.
        m_lines.clear();
        pageStack.clear();
        m_mbBufEnd = m_mbBufBegin;

    }

    /**
     * 创建背景图片
     */
    public void createBg() {
        // The bitmap is reused unless it is missing or recycled. On OutOfMemoryError it stays null
        // and nothing is painted, and onDrawText calls createBg again on the next draw.
        if (m_book_bg == null || m_book_bg.isRecycled()) {
            try {
                m_book_bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_book_bg = null;
                System.gc();
                return;
            }
        }

        // Night mode uses a fixed colour; otherwise setting.backgroudImage is passed to getColor
        // as a colour resource id.
        bgResId = setting.IsOnNightMode() ? R.color.read_bg : setting.backgroudImage;

        Canvas cas = new Canvas(m_book_bg);
        cas.drawColor(mContext.getResources().getColor(bgResId));
    }

    protected boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || ch == UTF8_SPACE;
    }

    //是否显示当前章名称计算 mVisibleHeight

    protected void updateVisibleHeight() {

        // Room is kept for the title only when the page starts at offset 0 or below and a chapter
        // name is set. Example: with cFontSize 70, a measured glyph of 70 and visible width 1000,
        // 14 characters fit per line; a 20-character name needs 2 lines, so 2*105 - 35 + 100 = 275
        // px are taken off.
        if ((m_mbBufBegin <= 0) && !StringUtils.isEmpty(chapterName)) {
            isFirstPage = true;
            mPaint.setTextSize(cFontSize);
            cSignleWidth = (int) (mPaint.measureText("静"));
            cSingleCount = (mVisibleWidth) / cSignleWidth;
            int cSingleHeight = (cFontSize >> 1) + cFontSize;
            int singleChapterLine = (int) (Math.ceil(chapterName.length() * 1.0 / cSingleCount));
            mVisibleHeight = mVisibleHeightTemp - (singleChapterLine * cSingleHeight - (cFontSize >> 1) + 100);
            // Put the body size back, since mPaint also measures and draws the body text.
            mPaint.setTextSize(setting.fontSize);
        } else {
            isFirstPage = false;
            mVisibleHeight = mVisibleHeightTemp;
        }


        // Whole lines only: a 1600 px area with a lineHeight of 75 gives 21 lines.
        mLineCount = (mVisibleHeight) / lineHeight;

    }

    public void onDrawText(Canvas canvas) {
        if (m_book_bg == null) {
            createBg();
        }

        if (m_book_bg != null) {
            canvas.drawBitmap(m_book_bg, 0, 0, null);
        }

        // Title page: bookName is wrapped to 90% of the screen width and centred on both axes, and
        // the early return skips the body and info bars. Example: a glyph width of 96 gives
        // 1080*9/10/96 = 10 characters per line, so a 25-character name takes 3 lines.
        if (isFirstChapter && isShowBookPage) {
            isBookPage = true;
            mPaint.setTextSize(bookFontSize);
            mPaint.setTextAlign(Paint.Align.CENTER);

            int offset = bookFontSize >> 1;
            int charWidth = (int) (mPaint.measureText("静"));
            int charPerLine = mWidth * 9 / 10 / charWidth;
            int lines = (int) (Math.ceil(bookName.length() * 1.0 / charPerLine));

            int bookHeight = lines * (bookFontSize + offset) + (offset >> 1);
            int wordX = mWidth >> 1;// center
            int wordY = ((mHeight - bookHeight) >> 1) + offset;
            int len = bookName.length();

            for (int start = 0; start < len; start += charPerLine) {
                if (start > 0) {
                    wordY += (bookFontSize + offset);
                }
                int end = start + charPerLine;
                if (end >= len)
                    canvas.drawText(bookName.substring(start), wordX, wordY, mPaint);
                else
                    canvas.drawText(bookName.substring(start, end), wordX, wordY, mPaint);
            }

            // The author goes one line below the last title line, at half the title size.
            if (StringUtils.isNotEmpty(author)) {
                mPaint.setTextSize(offset);
                canvas.drawText(author, wordX, wordY + bookFontSize, mPaint);
            }


            // mPaint is shared with the body drawing, so its size and alignment are put back
            // before returning.
            mPaint.setTextSize(setting.fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }

        // Lines are fetched lazily. If pageDown still returns nothing, the method returns before
        // the info bars as well.
        if (m_lines.size() == 0) {
            try {
                m_lines = pageDown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (m_lines.isEmpty()) {
            return;
        }

        // Draws the chapter title centred in the text area, wrapped every cSingleCount characters,
        // so it depends on updateVisibleHeight having run for this page.
        if (isFirstPage && !StringUtils.isEmpty(chapterName)) {
            mPaint.setTextSize(cFontSize);
            mPaint.setTextAlign(Paint.Align.CENTER);

            int wordY = setting.marginTop + sbarHeight + cFontSize + 25;

            int length = chapterName.length();

            for (int begin = 0; begin < length; begin = begin + cSingleCount) {
                if (begin > 0) {
                    wordY = wordY + cFontSize + (cFontSize >> 1);
                }
                if (begin + cSingleCount < length) {
                    canvas.drawText(chapterName.substring(begin, begin + cSingleCount), setting.marginWidth + mVisibleWidth / 2, wordY,
                            mPaint);
                } else {
                    canvas.drawText(chapterName.substring(begin), setting.marginWidth + mVisibleWidth / 2, wordY, mPaint);
                }
            }
            mPaint.setTextSize(setting.fontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);


        }

        // Body text starts below the space the title took: with mHeight 1920, marginBottom 60 and
        // mVisibleHeight 1600, y starts at 260.
        int y = (mHeight - mVisibleHeight) - setting.marginBottom;
        int size = m_lines.size();
        for (int i = 0; i < size; i++) {
            if (m_lines.get(i).length() == 0) {
                y += setting.getEmptyLineHeight();
                continue;
            }
            // The first line moves down by the font size only, to reach its baseline; every later
            // line moves by the full lineHeight.
            y += i == 0 ? setting.fontSize : lineHeight;
            String line = m_lines.get(i);
            int len = line.length();
            float[] widths = new float[len];
            mPaint.getTextWidths(line, widths);
            float x = 0f;


            // Lines that match the ASCII pattern, or that fit within the visible width less the
            // last glyph's width, are drawn as one left-aligned string; all other lines are
            // justified glyph by glyph.
            if (line.matches("[a-zA-Z0-9 ,.'-?:()]+") || !(mPaint.measureText(line) > mVisibleWidth - widths[len - 1])) {
                canvas.drawText(line, setting.marginWidth, y, mPaint);
            } else {
                float gap = 0;
                int count = 0;

                // Sums the widths of the non-Chinese characters, not counting the last one,
                // together with how many there are; these keep their natural width.
                for (int j = 0; j < len - 1; j++) {
                    if (isNotChinese(line.charAt(j))) {// .,<,
                        // "
                        count++;
                        gap += widths[j];
                    }
                }
                float diff = 0f;
                // Example: a trailing '。' 60 px wide is counted as 30, and diff becomes -12, which
                // shrinks the space shared out to the other glyphs.
                if (line.charAt(len - 1) == '。') {// 一行的末尾是句号时,处理方式
                    widths[len - 1] = widths[len - 1] / 2; // 句号的占位减半.
                    diff = -widths[len - 1] / 5f * 2;
                }

                // Leftover width is spread over the Chinese glyphs only; non-Chinese glyphs keep
                // their measured width. The last character is not counted in gap, and the divisor
                // is zero when every other glyph is non-Chinese, which gives an infinite step.
                float spaceWidth = (mVisibleWidth - widths[len - 1] - gap + diff)
                        / (len - count - 1);

                // The last glyph is right-aligned to the right margin, so justified lines end
                // flush, unless it is an ASCII letter or digit, which stays at the running x.
                for (int j = 0; j < len; j++) {
                    if (j == len - 1) {
                        if (isAsciiLetterOrDigit(line.charAt(j))) {
                            canvas.drawText(line, j, j + 1, setting.marginWidth + x, y, mPaint);
                        } else {
                            canvas.drawText(line, j, j + 1, mWidth - setting.marginWidth - widths[j], y, mPaint);
                        }

                    } else {
                        canvas.drawText(line, j, j + 1, setting.marginWidth + x, y, mPaint);
                        if (isNotChinese(line.charAt(j))) {
                            x += widths[j];
                        } else {
                            x += spaceWidth;

                        }
                    }
                }
            }

        }
        // Footer: the time on the left and the percentage on the right, e.g. 0.25 gives "25%". The
        // width of "999.9%" is reserved so the percentage starts at a fixed x.
        float progress = nprogress();
        String per = df.format(progress * 100f) + "%";
        int perWidth = (int) infoPaint.measureText("999.9%") + 1;
        String timeStr = sdf.format(new Date());

        //底部信息条
        canvas.drawText(timeStr, setting.marginWidth, (mHeight) - 10, infoPaint);
        canvas.drawText(per, mWidth - perWidth - setting.marginWidth, mHeight - 10, infoPaint);
        // Header: the chapter name is right-aligned and the book name left-aligned, each cut to
        // half the visible width by subString.
        int topHalfWidth = mVisibleWidth >> 1;
//        顶部信息条
        if (!StringUtils.isEmpty(chapterName)) {
            String chapterShow = subString(chapterName, topHalfWidth, infoPaint);
            canvas.drawText(chapterShow, mWidth - setting.marginWidth - infoPaint.measureText(chapterShow), setting.topInfoMarginTop + sbarHeight, infoPaint);
        }

        if (!StringUtils.isEmpty(bookName)) {
            String bookShow = subString("《" + bookName + "》", topHalfWidth, infoPaint);
            canvas.drawText(bookShow, setting.marginWidth, setting.topInfoMarginTop + sbarHeight, infoPaint);
        }

        //绘制电池
        infoPaint.setStyle(Paint.Style.STROKE);
        int marginLeftBase = (int) infoPaint.measureText(timeStr) + 5;
        // A positive batteryDisplay shows the level as text 20 px after the time; otherwise an
        // icon is drawn. Example with infoFontPs 36: the body is 57 by 28, the fill is (57 - 4) *
        // level / 100 wide (26.5 at level 50), and the tip is 72/11 = 6 wide.
        if (setting.batteryDisplay > 0) {
            String battryStr = "电量:" + Integer.toString(level) + "%";
            marginLeftBase += 20;
            canvas.drawText(battryStr, marginLeftBase + setting.marginWidth, (mHeight) - 10, infoPaint);
        } else {

            int batteryLen = (infoFontPs << 3) / 5;
            int batteryHeight = (infoFontPs << 2) / 5;
            int marginLeft = marginLeftBase + setting.marginWidth + infoFontPs;
            canvas.drawRect(marginLeft, mHeight - 10 - batteryHeight, marginLeft + batteryLen, mHeight - 10, infoPaint);
            infoPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(marginLeft + 2,
                    mHeight - 8 - batteryHeight, marginLeft + 2
                            + (batteryLen - 4) * level * 1.0f / 100,
                    mHeight - 12, infoPaint);
            canvas.drawRect(marginLeft + batteryLen,
                    mHeight - (3 * batteryHeight >> 2) - 10,
                    marginLeft + batteryLen + (infoFontPs << 1) / 11,
                    mHeight - (batteryHeight >> 2) - 10, infoPaint);

        }

    }

    /**
     * Reserves the width of "..." and counts how many wide glyphs fit in the rest: a block of 500,
     * a glyph of 36 and "..." of 30 give 13 characters, and a longer string is cut to those 13
     * plus "...".
     */
    private static String subString(String str, int blockSize, Paint paint) {
        int subStart = (int) paint.measureText("靜");
        int subCount = (blockSize - ((int) paint.measureText("..."))) / subStart;
        return str.length() > subCount ? str.substring(0, subCount) + "..." : str;
    }

    /**
     * 是否不是中文字符（空白、字母数字或标点）
     *
     * @param c
     * @return
     */
    protected boolean isNotChinese(char c) {
        return isWhitespace(c) || isAsciiLetterOrDigit(c) || containPunctuation(c);
    }

    /**
     * At offset 0 this only marks the first page, and in the first chapter it switches back to the
     * title page, so stepping back from the chapter's start shows the title. Otherwise it pops the
     * previous start. If the stack is empty, for example after setProgress or initSetting, it
     * calls pageUp, drops its result, then calls pageDown.
     */
    public void prePage() throws IOException {
        if (m_mbBufBegin <= 0) {
            m_mbBufBegin = 0;
            m_isfirstPage = true;
            if (isFirstChapter && !isShowBookPage) {
                isBookPage = false;
                isShowBookPage = true;
                m_mbBufEnd = 0;
            }
            return;
        } else {
            m_isfirstPage = false;
        }
        m_lines.clear();
        if (pageStack.isEmpty()) {
            pageUp();
            m_lines = pageDown();
        } else {
            int mark = pageStack.pop();
            m_mbBufBegin = mark;
            m_mbBufEnd = mark;
            m_lines = pageDown();
        }
    }


    /**
     * Clears the stack and places both offsets at the buffer end, so prePage takes its empty-stack
     * path of pageUp then pageDown. If that page still ends before the buffer end, nextPage moves
     * on by one page.
     */
    public void preChapter() throws IOException {
        pageStack.clear();
        setBeginPos(m_mbBufLen);
        prePage();
        if (m_mbBufEnd < m_mbBufLen) {
            nextPage();
        }
    }

    protected abstract Vector<String> pageDown() throws UnsupportedEncodingException;

    protected abstract Vector<String> pageUp() throws UnsupportedEncodingException;

    protected static boolean isAsciiLetterOrDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean containPunctuation(char ch) {
        for (char c : Punctuations) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * At the buffer end this only flags the last page and changes nothing. Otherwise it pushes the
     * current start for prePage and starts the new page where the old one ended.
     */
    public void nextPage() throws IOException {
        isShowBookPage = false;
        if (m_mbBufEnd >= m_mbBufLen) {
            m_islastPage = true;
            return;
        } else
            m_islastPage = false;

        m_lines.clear();
        pageStack.push(m_mbBufBegin);
        m_mbBufBegin = m_mbBufEnd;
        m_lines = pageDown();

    }

    /**
     * Maps a percentage to a buffer offset: a buffer of 200000 at 37 gives 74000. Setting end
     * equal to begin makes the next pageDown split from there.
     */
    public void setProgress(int progress) {
        m_mbBufBegin = m_mbBufLen * progress / 100;
        m_mbBufEnd = m_mbBufBegin;
    }

    public void setProgress(float progress) {
        m_mbBufBegin = (int) (m_mbBufLen * progress / 100);
        m_mbBufEnd = m_mbBufBegin;
    }

    /**
     * Returns 1 once the page end reaches the buffer length, which also covers an empty buffer,
     * where 0 >= 0. Otherwise it returns the start offset as a fraction of the length.
     */
    public float nprogress() {
        if (m_mbBufEnd >= m_mbBufLen) {
            return 1.0f;
        }
        return (float) (m_mbBufBegin * 1.00 / m_mbBufLen);
    }

    public int getProgress() {
        return (int) (nprogress() * 100);
    }

    /**
     * Goes back to offset 0 and drops the cached lines. The title page is only turned on again
     * when this is the first chapter and showBook is true.
     */
    public void reset(boolean showBook) {
        m_mbBufEnd = 0;
        m_mbBufBegin = 0;
        m_lines.clear();
        m_isfirstPage = true;
        if (isFirstChapter && showBook) {
            isBookPage = true;
            isShowBookPage = true;
        }
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public abstract void openBook(String strFilePath) throws IOException;

    public int getBeginPostion() {
        return m_mbBufBegin;
    }

    public void setBeginPos(int pos) {
        m_mbBufEnd = pos;
        m_mbBufBegin = pos;
    }

    public boolean isFirstPage() {
        return m_isfirstPage;
    }

    public boolean isLastPage() {
        return m_islastPage;
    }

    protected String getCharsetName() {
        return charsetName;
    }

    public void setSbarHeight(int sbarHeight) {
        this.sbarHeight = sbarHeight;
    }

    public int getBg() {
        return bgResId;
    }

    /**
     * Turns the blank lines' height into a count of text lines and returns the used content height
     * plus marginTop when the page is shorter than mLineCount; otherwise 0. Example: 10 lines,
     * wordLineCount 8, blank height 30 and lineHeight 75 give ceil(60/75)+8 = 9 < 21, so the
     * result is 8*75 + marginTop + 60.
     */
    public int getlastPageBottomHeight() {
        int emptylineCount = m_lines.size() - wordLineCount;
        int totalHeight = emptylineCount * setting.getEmptyLineHeight();
        int tempwordLIneCount = (int) Math.ceil(totalHeight * 1.0 / lineHeight) + wordLineCount;
        Log.i("andy", "" + emptylineCount + "|" + wordLineCount + "|" + (tempwordLIneCount) + "|" + mLineCount);
        if (mLineCount > tempwordLIneCount) {
            return wordLineCount * lineHeight + setting.marginTop + totalHeight;
        }
        return 0;
    }

    public void setFirstChapter(boolean firstChapter) {
        isFirstChapter = firstChapter;
    }

    public boolean isBookPage() {
        return isBookPage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * After this, createBg allocates a fresh bitmap on the next draw, since m_book_bg is null.
     */
    public void recycleBitmap(){
        if(m_book_bg!=null && !m_book_bg.isRecycled()){
            m_book_bg.recycle();
        }

        m_book_bg = null;
    }
}
