/*
 * Lays out plain-text books into screen pages by reading the whole file into a byte array and
 * cutting it into newline-terminated paragraphs. openBook must run first: it fills fileContent,
 * fixes charsetName and sets m_mbBufLen, and every later scan relies on all three. pageDown walks
 * forward from m_mbBufEnd and pageUp walks backward from m_mbBufBegin. Each decodes paragraphs,
 * removes line breaks and wraps the text to mVisibleWidth with mPaint until the page's line budget
 * is met, widening that budget when blank lines are on the page because a blank line is drawn
 * shorter than a text line. Newlines are matched as raw bytes: two bytes wide for UTF-16LE and
 * UTF-16BE, one byte otherwise.
 */
package com.ixrevex.readhelper;

import android.content.Context;
import android.util.Log;

import com.ixrevex.comp.AesUtil;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.BookUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

/**
 * TxtPageFactory是对txt文本电子书的操作类,负责对txt电子书进行开窗和定义一些txt相关的操作
 */
public class TxtPageFactory extends PageFactory{

    /**
     * Set in openBook before the charset is resolved, because getCharsetName reads this file to
     * detect the encoding and uses its path as the database key.
     */
    private File book_file = null;
	/**
	 * Whole book as bytes in charsetName; every paragraph scan and every byte offset held in
	 * m_mbBufBegin and m_mbBufEnd indexes into this array.
	 */
	private byte[] fileContent = null;

    public TxtPageFactory(Context context, int width, int height, ReadSettingEntity readSetting, int statusBarHeight) {
        super(context, width, height, readSetting, statusBarHeight);
    }

	@Override
	public void openBook(String strFilePath) throws IOException {
        // 将文件映射进内存读取
        book_file = new File(strFilePath);
        long lLen = book_file.length();
        RandomAccessFile raf = new RandomAccessFile(book_file, "r");
        // The mapped region is copied into fileByte and the file is closed, so nothing after
        // openBook reads the mapping; the length is cast to int for both the map and the array.
        MappedByteBuffer buff = raf.getChannel().map(
                FileChannel.MapMode.READ_ONLY, 0, (int) lLen);
		if (buff == null) {
			throw new IOException("文件打开错误");
		}
        byte[] fileByte = new byte[(int)lLen];
        buff.get(fileByte, 0, (int) lLen);
        raf.close();
        // The raw bytes become a String in the platform default charset and go to AesUtil.decrypt;
        // a null result makes the else branch keep the raw bytes as they are.
        String fileText = AesUtil.decrypt(new String(fileByte));
        // The charset must be known here, before the decrypted text is re-encoded into
        // fileContent; a charset already set is kept.
        if (charsetName == null || charsetName.length() == 0){
            charsetName = getCharsetName();
        }
		if (fileText != null)
		{
			fileContent = fileText.getBytes(charsetName);
		}
		else
		{
			fileContent = fileByte; 
		}

        // Upper bound for forward scans and for the loop in pageDown.
        m_mbBufLen = fileContent.length;
    }

    /**
     * 读取上一段落
     *
     * @param nFromPos 段落结束位置
     * @return 段落的字节
     */
    protected byte[] readParagraphBack(int nFromPos) {
        // Scans backward from just before nFromPos for the previous newline, ignoring a newline in
        // the last position, which is this paragraph's own terminator, and returns the bytes from
        // just after that newline up to nFromPos. Example in a one-byte charset: content
        // a,b,LF,c,d,LF with nFromPos 6 skips the LF at 5, stops at the LF at 2 and returns the 3
        // bytes c,d,LF.
        int nEnd = nFromPos;
        int i;
        byte b0, b1;
        if (charsetName.equals("UTF-16LE")) {
            // In UTF-16 a newline is two bytes, so the first candidate pair starts two bytes back;
            // the pointer moves one byte per step.
            i = nEnd - 2;
            // Index 0 is never tested, so when no earlier newline is found the paragraph starts at
            // the beginning of the file.
            while (i > 0) {
                b0 = fileContent[i];
                b1 = fileContent[i + 1];
                if (b0 == 0x0a && b1 == 0x00 && i != nEnd - 2) {
                	i += 2;
                    break;
                }
                i--;
            }

        } else if (charsetName.equals("UTF-16BE")) {
            i = nEnd - 2;
            while (i > 0) { 
                b0 = fileContent[i];
                b1 = fileContent[i + 1];
                if (b0 == 0x00 && b1 == 0x0a && i != nEnd - 2) {
                    i += 2;
                    break;
                }
                i--;
            }
        }  else {
            i = nEnd - 1;
            while (i > 0) {
                b0 = fileContent[i];
                if (b0 == 0x0a && i != nEnd - 1){
                	i++;
                    break;
                }
                i--;
            }
        }
        // With nFromPos of 0 or 1 the start index is already negative before the loop, and it is
        // clamped here to give an empty or short result.
        if (i < 0){
            i = 0;
        }
        int nParaSize = nEnd - i;
        int j;
        byte[] buf = new byte[nParaSize];
        for (j = 0; j < nParaSize; j++) {
            buf[j] = fileContent[i + j];
        }
        return buf;//返回
    }

    /**
     * 读取下一段落
     *
     * @param nFromPos 段落起始位置
     */
    protected byte[] readParagraphForward(int nFromPos) {
        // Reads from nFromPos up to and including the next newline, or to the end of the content
        // if there is none. Example in a one-byte charset: a,b,LF,c,d read from 0 stops with i at
        // 3 and returns a,b,LF; read from 3 it runs to the end and returns c,d.
        int nStart = nFromPos;
        int i = nStart;
        byte b0, b1;
        if (charsetName.equals("UTF-16LE")) {
            // UTF-16 scans read two bytes per step, so nFromPos must sit on a code-unit boundary;
            // the bound of m_mbBufLen - 1 keeps the second read inside the array.
            while (i < m_mbBufLen - 1) {
                b0 = fileContent[i++];// 取下一位
                b1 = fileContent[i++];
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (charsetName.equals("UTF-16BE")) {
        while (i < m_mbBufLen - 1) {
            b0 = fileContent[i++];
            b1 = fileContent[i++];
            if (b0 == 0x00 && b1 == 0x0a) {
                break;
            }
        }
    }	else {
            while (i < m_mbBufLen) {
                b0 = fileContent[i++];
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        int nParaSize = i - nStart;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = fileContent[nFromPos + i];
        }
        return buf;
    }

    @Override
    protected Vector<String> pageDown() throws UnsupportedEncodingException {
        // Builds the next page from m_mbBufEnd forward, leaving m_mbBufEnd at the first byte not
        // shown so the following page starts there.
        updateVisibleHeight();
    	Boolean isFirstLine = false;
	    // wordLineCount counts only lines that hold text; blank lines added below are not
	    // included.
	    wordLineCount = 0;
        String strParagraph = "";
        Vector<String> lines = new Vector<String>();
        // The budget starts at mLineCount and may grow when blank lines are on the page.
        int innerLineCount = mLineCount;
        int emptyCount = 0;
        Boolean isFixFlag = false;
        while (lines.size() < innerLineCount && m_mbBufEnd < m_mbBufLen) {
            byte[] paraBuf = readParagraphForward(m_mbBufEnd);//读取一个段落
            strParagraph = new String(paraBuf, 0, paraBuf.length, charsetName);     //使用制定charsetName 返回String字符串
            //非首部
            if (m_mbBufEnd > 0 && !frontCharisADelimiter(m_mbBufEnd) && !Character.isWhitespace(strParagraph.charAt(0))){
                // A paragraph gets no indent only when it starts mid-text: past the file start,
                // not right after a newline and not beginning with whitespace. This is the case of
                // a page that opens with the rest of a paragraph carried over from the previous
                // page.
                isFirstLine = false;
            }
            else {
                isFirstLine = true;
            }
            // The whole paragraph is counted as consumed for now; whatever does not fit is given
            // back at the end of this iteration.
            m_mbBufEnd += paraBuf.length;                          //重置初始位置

            //去掉段落开头的空格
            while (strParagraph.length() > 1 && isWhitespace(strParagraph.charAt(0))){
            	strParagraph = strParagraph.substring(1);
            }

            // The separator found is remembered so its bytes can be added back when the unfitted
            // rest is returned to the buffer; checking the longer forms first keeps a CR,LF ending
            // from being taken as a lone LF.
            String lineSeparator = "\r\r\n";
            if (strParagraph.indexOf("\r\r\n") != -1){
                lineSeparator = "\r\r\n";
                strParagraph = strParagraph.replaceAll("\r\r\n", "");
            }
            else if (strParagraph.indexOf("\r\n") != -1){
                lineSeparator = "\r\n";
                strParagraph = strParagraph.replaceAll("\r\n", "");
            }
            else if (strParagraph.indexOf("\n") != -1) {
                lineSeparator = "\n";
                strParagraph = strParagraph.replaceAll("\n", "");
            }
            else {
                lineSeparator = "";
            }
            // A blank paragraph is skipped at the top of the page or right after another blank
            // line, so a run of blank lines collapses to one; otherwise it is kept as an empty
            // line and counted in emptyCount.
            if (strParagraph.length() == 0) {
                if (lines.isEmpty() || lines.lastElement().length() <= 0){
                    continue;
                }
                lines.add(strParagraph);
                emptyCount++;
                //一个空行高度的额外补偿计算
                if (lines.size() < innerLineCount){
                    continue;
                }
            } else if(isFirstLine) {
                //添加空格作为段落开始
                strParagraph = AddSpaceString + strParagraph;
            }
            // breakText gives how many characters fit in mVisibleWidth; each pass takes that many
            // characters off the front of the paragraph.
            while (strParagraph.length() > 0) {
            	
                int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                //标点符号开头处理
                if ((nSize + 1) <= strParagraph.length() && containPunctuation(strParagraph.charAt(nSize))){
                	// When the next character is punctuation it is pulled onto this line so that
                	// no line starts with it, even if the line then exceeds the width.
                	nSize = nSize + 1;
                }
                lines.add(strParagraph.substring(0, nSize));
                wordLineCount++;
                strParagraph = strParagraph.substring(nSize);
             
                //一个空行高度的额外补偿计算
                if (lines.size() >= innerLineCount){
                    // A full page with no blank lines ends the wrap, and the leftover text stays
                    // in strParagraph.
                    if (emptyCount == 0){
                        break;
                    }
                    else if ((!isFixFlag) || (isFixFlag && emptyCount > 0)){
                        // extraLines is a count of extra lines. For example, with lineHeight
                        // 40, an empty-line height of 20 and two blank lines: (40-20)*2/40 + 0.5 =
                        // 1.5, truncated to 1.
                        int extraLines = (int) ((float)(lineHeight - setting.getEmptyLineHeight()) * emptyCount / lineHeight + 0.5f);
                        // The height saved by shorter blank lines buys extra lines on this page;
                        // emptyCount is reset so only blank lines added later can widen the budget
                        // again.
                        innerLineCount += extraLines;
                        isFixFlag = true;
                        emptyCount = 0;
                    }
                }
            }
            
            // Unplaced text is handed back by moving m_mbBufEnd back by its encoded length plus
            // the removed separator. Example in a one-byte charset: a 12-byte paragraph ending in
            // CR,LF has 10 text characters; if 6 are placed, 4 remain, so m_mbBufEnd moves back 4
            // + 2 = 6 bytes to the first unplaced character.
            if(strParagraph.length()!=0)
            {
                //回退未排入本页的剩余文字
                m_mbBufEnd -= ((strParagraph + lineSeparator).getBytes(charsetName).length);
            }
            // The same budget step runs when a paragraph fills the page exactly, so blank lines
            // above it still widen the budget and the outer loop can go on.
            if(lines.size() == innerLineCount && isFixFlag == false  || lines.size() == innerLineCount && isFixFlag == true && emptyCount > 0){
                int extraLines = (int) ((float)(lineHeight - setting.getEmptyLineHeight()) * emptyCount / lineHeight + 0.5f);
                innerLineCount += extraLines;
                isFixFlag = true;
                emptyCount = 0;
            }
        }
        return lines;
    }

    @Override
    protected Vector<String> pageUp() throws UnsupportedEncodingException{
    	// Builds the page that ends at m_mbBufBegin by collecting whole paragraphs backward and
    	// then dropping surplus lines from the top; a negative start is first clamped to 0.
    	if(m_mbBufBegin<0) {
            m_mbBufBegin=0;
        }
    	wordLineCount = 0;
        String strParagraph = "";
        Vector<String> lines = new Vector<String>();
        int innerLineCount = mLineCount;
        int emptyCount = 0;
        Boolean isFixFlag = false;
        while (lines.size() < innerLineCount && m_mbBufBegin > 0) {
            Vector<String> paraLines = new Vector<String>();
            byte[] paraBuf = readParagraphBack(m_mbBufBegin);
            // m_mbBufBegin moves to the paragraph start before decoding, so it always marks the
            // first byte of the lines gathered so far.
            m_mbBufBegin -= (paraBuf.length);                           //重置起始位置
            strParagraph = new String(paraBuf, charsetName);    //返回指定编码的字符串到strParagraph
            // Every separator is removed, and lines here are wrapped by width alone, with no
            // indent and no punctuation carry.
            strParagraph = strParagraph.replaceAll("\r\r\n", "");
            strParagraph = strParagraph.replaceAll("\r\n", "");
            strParagraph = strParagraph.replaceAll("\n", "");

            if (strParagraph.length() == 0) {
                // A blank paragraph at the bottom of the page is kept and counted in
                // wordLineCount, but not in emptyCount.
                if (lines.isEmpty()) {
                    paraLines.add(strParagraph);
                    //一个空行高度的额外补偿计算
                    wordLineCount++;
                    lines.addAll(0, paraLines);
                    continue;
                }
                else if (!lines.isEmpty() && lines.firstElement().length() > 0){
                    paraLines.add(strParagraph);
                    emptyCount++;
                }
            }
            while (strParagraph.length() > 0) {
                int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                paraLines.add(strParagraph.substring(0, nSize));
                wordLineCount++;
                strParagraph = strParagraph.substring(nSize);
                //一个空行高度的额外补偿计算
                if (lines.size() + paraLines.size() >= innerLineCount && ((!isFixFlag) || (isFixFlag && emptyCount > 0))){
                    int extraLines = (int) ((float)(lineHeight - setting.getEmptyLineHeight()) * emptyCount / lineHeight + 0.5f);
                    innerLineCount += extraLines;
                    isFixFlag = true;
                    emptyCount = 0;
                }
            }
            // This paragraph's lines go in at the front, keeping reading order while the walk
            // moves backward.
            lines.addAll(0, paraLines);
            if((lines.size() == innerLineCount && isFixFlag == false)  || (lines.size() == innerLineCount && isFixFlag == true && emptyCount > 0)){
                int extraLines = (int) ((float)(lineHeight - setting.getEmptyLineHeight()) * emptyCount / lineHeight + 0.5f);
                innerLineCount += extraLines;
                isFixFlag = true;
                emptyCount = 0;
            }
        }
        //向上翻页需要剔除前一行
        while (lines.size() > innerLineCount) {
            try {
                // Each dropped top line moves the page start forward by that line's encoded
                // length, so the page can begin partway into its first paragraph.
                m_mbBufBegin += lines.get(0).getBytes(charsetName).length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            lines.remove(0);
        }
    	// m_mbBufEnd is made equal to m_mbBufBegin so a forward layout begins at the new page
    	// start.
    	m_mbBufEnd = m_mbBufBegin;
        return lines;
    }

    @Override
    public String getCharsetName() {
        // Detection and storage run only while no charset is known; after that the cached value is
        // returned. book_file must already be set, which openBook does first.
        if (charsetName == null || charsetName.length() == 0){
            try {
                charsetName = BookUtil.detect(new FileInputStream(book_file));
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, charsetName stays as it was and is still passed to
                // setBookEncoding below.
                e.printStackTrace();
            }
            DbHelper dbHelper = DbHelper.Instance(mContext);
            // Polls every 10 ms until the database is locked by no thread, then records the
            // encoding under the file path.
            while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()
                    || dbHelper.getWritableDatabase().isDbLockedByCurrentThread()) {
                Log.w("dblock", "db is locked by other threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            dbHelper.setBookEncoding(book_file.getPath(), charsetName);
        }
        return charsetName;
    }

    @Override
    public void setProgress(int position) {
        super.setProgress(position);
        // Pages remembered for the old position are discarded before prePage lays out from the new
        // one.
        pageStack.clear();
        try {
            prePage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProgress(float bookPercentage) {
        super.setProgress(bookPercentage);

        // Same reset as the position overload, for a location given by bookPercentage.
        pageStack.clear();
        try {
            prePage();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 当前开始 是否是分隔符
     *
     * @return 前一个字符是否为换行符
     */
    public boolean frontCharisADelimiter(int currentBegin) {
        // Tells whether the bytes just before currentBegin form a newline in the current charset;
        // offset 0, and offset 1 in UTF-16, have too few bytes before them and return false.
        if (currentBegin == 0) {
            return false;
        }
        if (charsetName.equals("UTF-16LE")) {
            if (currentBegin <= 1) {
                return false;
            }
            byte b0 = fileContent[currentBegin - 2];
            byte b1 = fileContent[currentBegin - 1];
            if (b0 == 0x0a && b1 == 0x00) {
                return true;
            }
        } else if (charsetName.equals("UTF-16BE")) {
            if (currentBegin <= 1) {
                return false;
            }
            byte b0 = fileContent[currentBegin - 2];
            byte b1 = fileContent[currentBegin - 1];
            if (b0 == 0x00 && b1 == 0x0a) {
                return true;
            }
        } else {
            byte b = fileContent[currentBegin - 1];
            if (b == 0x0a) {
                return true;
            }
        }

        return false;
    }
}
