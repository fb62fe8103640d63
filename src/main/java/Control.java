/*
 * Draws a menu-style widget on a MIDP Graphics and handles its keys. The widget can be a
 * selectable list, a list with checkboxes, a scrolling text, or a one-line text field with
 * multi-tap entry. The control is built with a capacity, filled with append, sized by calcSizes,
 * then painted once per frame. paint stores the number of visible rows, and keyPressedEvent relies
 * on that count when it moves the selection. Timing for the marquee, the cursor blink and
 * multi-tap entry is read from GameProcess.m_lThisTickCount. Key actions are reported to
 * m_commandListener as OK or BACK commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Control
{
	// Типы элементов
	static final int LIST               = 0;
	static final int CHOICE_GROUP       = 1;
	static final int SCROLL_TEXT        = 2;
	static final int TEXT_FIELD         = 3;
	static final int PLAIN_LIST			= 5;

	// стили
	static final int STYLE_ALLIGN_LEFT            = 0x0001;
	/**
	 * Style bits are ORed into m_nStyle and each one is tested with a mask. Text is right-aligned
	 * unless ALLIGN_LEFT is set. ALLIGN_CENTER halves the right-aligned offset. ALLIGN_RIGHT only
	 * reverses the direction of the marquee.
	 */
	static final int STYLE_ALLIGN_CENTER          = 0x0002;
	static final int STYLE_ALLIGN_RIGHT           = 0x0004;
	static final int STYLE_HCENTER                = 0x0008;
	static final int STYLE_VCENTER                = 0x0010;
	static final int STYLE_SHOWHELP               = 0x0020;
	static final int STYLE_DOUBLE_TEXT            = 0x0040;
	static final int STYLE_DRAW_BACKGROUND        = 0x0080;
	static final int STYLE_DRAW_BORDER            = 0x0100;
	/**
	 * Adds 2 px per item in calcSizes and one more LINE_SPACING per row in paint. Each row gets a
	 * rounded box with a shadow, and the full-width selection bar is not drawn.
	 */
	static final int STYLE_RECT_BACKGROUND        = 0x0200;
	// Отступы отображаемых элементов от края элемента
	static final int CONTROL_MARGIN_LEFT      = 4;
	static final int CONTROL_MARGIN_RIGHT     = 1;
	static final int CONTROL_MARGIN_TOP       = 1;
	static final int CONTROL_MARGIN_BOTTOM    = 1;
	// Интервал между строками
	static final int LINE_SPACING       = 2;
	// Добавочный интервал
	static final int LINE_SPACING_ADD   = 2;
	// Размер и положение квадратика для меню типа CHOICE_GROUP
	static final int CHECK_SIZE         = 8;
	/**
	 * Gap between a checkbox and its text. calcSizes widens a CHOICE_GROUP by
	 * CHECK_SIZE+CHECK2TEXT, which is 15 px.
	 */
	static final int CHECK2TEXT         = 7;
	// Время паузы между началом автопрокрутки строки и первым её сдвигом в миллисекундах
	static final int HSCROLL_WAIT       = 2000;
	// Частота автопрокрутки строки в миллисекундах
	static final int HSCROLL_REFRESH    = 100;
	// Период мигания курсора в текстовом поле
	static final int CURSOR_REFRESH     = 500;
	// Ширина полосы прокрутки
	static final int SCROLL_WIDTH       = 3;
	// Для текстового поля
	static final int MAX_EDIT_STRING_LENGTH = 15;
	static final int ADDITION_HEIGHT = 0;
	// Режим показа сплеш-скринов
	static final int SPLASH_COUNT = 2;
	static final int SPLASH_DELAY = 100;

	static final int MENU_FONE        = 0;

	//      Тип элемента
	int    m_nType;
	// Количество строк
	int    m_nSize;
	// Номер текущего элемента
	int    m_nSelected;
	// Набор строк
	String[]     m_sItems;
	// Чекбоксы для набора строк
	boolean[]    m_bChecks;
	// Заголовок меню
	String       m_sCaption;

	/**
	 * translateInput reads entry [digit - KEY_0], so this must hold one string per digit key
	 * before a digit is typed. Character 0 of each string is the first letter a key produces.
	 */
	String[]     m_sPossibleChars;
	/**
	 * Each command is sent with this same object cast to Displayable, so the listener must also be
	 * a Displayable.
	 */
	CommandListener m_commandListener;
	// Image задника
	javax.microedition.lcdui.Image m_imFone;
	// Шрифт
	Font         m_font;

	//      Стиль
	int       m_nStyle;
	//      Координаты, ширина и высота
	int m_nWidth,m_nHeight,      // Размеры
	m_nX,m_nY;                       // - territory of menu
	int m_nBackgrColor;          // Цвет задника
	int m_nItemColor;            // Цвет пунктов
	int m_nBorderColor;          // Цвет границы
	int m_nSelectedColor;        // Цвет выбранного пункта
	/**
	 * Row index drawn at the top. paint draws rows m_nTopLine onward, so keys must keep the
	 * selection at or after it.
	 */
	int    m_nTopLine;           // Номер первой строки на экране
	/**
	 * calcSizes sets this to Integer.MAX_VALUE, and each paint replaces it with the real count of
	 * drawn rows.
	 */
	int    m_nVisibleItemsCount; // Количество видимых строк
	/**
	 * Zero means unset; paint stamps the current tick here. The marquee counts from this value,
	 * and every move of the selection resets it.
	 */
	long      m_lCursorMoveTime;    // Время последнего смещения курсора
	/**
	 * The text-field cursor blinks in CURSOR_REFRESH-long phases counted from this time.
	 */
	long   m_lTimeLastcursorBlank;
	// Время последнего нажатия клавиши в текстовом поле
	long   m_lTimeLastInput;
	// Для текстового поля - буква, которая на данный момент активна
	byte   m_byActChar;
	// Последняя нажатая кнопка в текстовом поле
	int    m_nLastKeyPressed;
	// Ввод в верхнем/нижнем регистре
	boolean  m_bUpperCaseInput;
	/**
	 * Static, so one marker is shared by all controls. When it is set, it replaces the full-width
	 * selection bar with a marker left of the selected text.
	 */
	static Image m_imgMark = null;

	/**
	 * m_nType is assigned before setMaxSize so that a CHOICE_GROUP gets its check array. nSize is
	 * only a capacity; m_nSize stays 0 until append adds items.
	 */
	Control (int nType, int nSize,  String  sCaption,
			 int nStyle,  Font  font,      int nBackgrColor,
	int nItemColor,int nBorderColor,int nSelectedColor)
	{
		m_nType = nType;
		setMaxSize (nSize);

		m_sCaption = sCaption;
		m_nStyle = nStyle;
		m_font = font;
		m_nBackgrColor = nBackgrColor;
		m_nItemColor = nItemColor;
		m_nBorderColor   = nBorderColor;
		m_nSelectedColor = nSelectedColor;
	}
	
	/**
	 * Must run after items are appended and before paint, which reads m_nWidth and m_nHeight.
	 * Example: font height 12 with 3 items gives (12+2)*3-2+1+1 = 42, and a caption adds 12+4,
	 * making 58. Width is the widest of the caption and the items, plus extras, plus 8.
	 */
	void calcSizes()
	{
		m_nWidth = 0;
		m_nHeight = (m_font.getHeight()+LINE_SPACING) * m_nSize -LINE_SPACING +
				CONTROL_MARGIN_TOP +
				CONTROL_MARGIN_BOTTOM;
		if ((m_nStyle & STYLE_RECT_BACKGROUND) != 0)
			m_nHeight += 2*m_nSize;

		if (m_sCaption.length() > 0)
		{
			m_nHeight += m_font.getHeight() + 4;
			m_nWidth = m_font.stringWidth( m_sCaption);
		}
		for (int i = 0; i< m_nSize; i++)
			if (m_font.stringWidth( m_sItems[i]) > m_nWidth)
				m_nWidth = m_font.stringWidth( m_sItems[i]);

		m_nVisibleItemsCount = Integer.MAX_VALUE;
		// Only CHOICE_GROUP adds width here, to make room for the checkbox.
		switch (m_nType)
		{
			case CHOICE_GROUP:
				m_nWidth += CHECK_SIZE+CHECK2TEXT;
				break;
			case SCROLL_TEXT:
				break;
			case LIST:
				break;
		}
		m_nWidth += 8;
	}

	void append(String  sItem)
	{
		// Items past the capacity are dropped without any signal.
		if (m_nSize == m_sItems.length) return;

		m_sItems[m_nSize] = sItem;
		m_nSize++;
	}

	/**
	 * Replaces the item array with a new one of nulls, and for a CHOICE_GROUP also the check
	 * array. m_nSize and m_nSelected are left unchanged.
	 */
	void setMaxSize(int nSize)
	{
		Game.disposeArray(m_sItems, Game.ARRAY_STRING);
		m_sItems  = new String  [nSize];
		if ( m_nType == CHOICE_GROUP)
		{
			m_bChecks = new boolean [nSize];
		}
	}

	void paint(Graphics g)
	{
		int  nLine;
		int  ndx;
		int  nTextRegionHeight,nStrW;

		g.setFont(m_font);

		// Stamping on the first paint makes the marquee wait HSCROLL_WAIT after the control first
		// appears.
		if (m_lCursorMoveTime == 0) m_lCursorMoveTime =  GameProcess.m_lThisTickCount;
		// Centring uses the fixed screen area.
		if((m_nStyle & STYLE_HCENTER) != 0 ) m_nX = (Game.SCREEN_WIDTH - m_nWidth) >> 1;
		// >>1 halves the slack. Example: a screen 208 high and a control 58 high give y = 75.
		if((m_nStyle & STYLE_VCENTER) != 0 ) m_nY = (Game.SCREEN_HEIGHT - m_nHeight) >> 1;
		if ((m_nStyle & STYLE_DRAW_BACKGROUND)!=0)
		{
		//   Рисуем однотонный задник
			if (m_imFone == null)
			{
				g.setColor(m_nBackgrColor);
				g.fillRect    (m_nX, m_nY, m_nWidth, m_nHeight);
			}
			else
			{
				// The old clip is saved so the image can be clipped to the control. It is then
				// restored one pixel larger on each side.
				int nClipX = g.getClipX ();
				int nClipY = g.getClipY ();
				int nClipW = g.getClipWidth();
				int nClipH = g.getClipHeight();

				g.setClip (m_nX, m_nY, m_nWidth, m_nHeight);
				g.drawImage(m_imFone, m_nX, m_nY, 0);

				g.setClip (nClipX-1,nClipY-1,nClipW+2,nClipH+2);
			}
		}

		// nTextRegionHeight is reused later as scratch for several values: a row y, a marquee
		// overflow, an alignment offset and a thumb height.
		nTextRegionHeight = m_nHeight - CONTROL_MARGIN_TOP - CONTROL_MARGIN_BOTTOM;
		int nLineHeight = m_font.getHeight() + LINE_SPACING;

		if ((m_nStyle & STYLE_RECT_BACKGROUND)!=0)
		{
			nLineHeight += LINE_SPACING;
		}
		int nx = m_nX + CONTROL_MARGIN_LEFT,
		ny = m_nY + CONTROL_MARGIN_TOP,
		nVisibleLinesCount, // Количество видимых строк
		nScrollerBase =0,
		nScrollerHeight =0;

		// The caption is centred in the control width. It takes one row plus LINE_SPACING_ADD from
		// the text region.
		if (m_sCaption.length() > 0)
		{
			int x = m_nX + ((m_nWidth - m_font.stringWidth(m_sCaption))>> 1);
			// Four copies at diagonal 1 px offsets in the border colour form an outline around the
			// caption drawn next.
			if ((m_nStyle & STYLE_DOUBLE_TEXT) != 0)
			{
				g.setColor(m_nBorderColor);
				g.drawString(m_sCaption, x -1,ny+1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sCaption, x +1,ny-1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sCaption, x -1,ny-1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sCaption, x +1,ny+1, Graphics.LEFT|Graphics.TOP);
			}
			g.setColor(m_nItemColor);
			g.drawString(m_sCaption, x,ny, Graphics.LEFT|Graphics.TOP);
			ny += nLineHeight;
			g.setColor(m_nBorderColor);
			ny += LINE_SPACING_ADD;
			nTextRegionHeight -= nLineHeight + LINE_SPACING_ADD;
		}
		// A spacing is added back because the last row needs no gap after it. Example: region 40
		// and row 14 give (40+2)/14 = 3 rows. The count is then capped at the items left after
		// m_nTopLine.
		nVisibleLinesCount = (nTextRegionHeight+ LINE_SPACING) / nLineHeight;
		if (nVisibleLinesCount > m_nSize-m_nTopLine)
			nVisibleLinesCount = m_nSize-m_nTopLine;

		m_nVisibleItemsCount = nVisibleLinesCount;

		// Leftover pixels are split above and below the rows, and the scroll bar spans exactly the
		// rows. Example: region 40 with 2 rows of 14 leaves 12, so ny moves down 6 and the bar is
		// 28 high.
		nLine = nTextRegionHeight   - nVisibleLinesCount*nLineHeight;
		ny += nLine >> 1;
		nScrollerBase = ny;
		nScrollerHeight = nTextRegionHeight - nLine;
		// Reserves the scroll bar width only when some items are hidden. ndx is reused later as
		// the marquee offset.
		ndx = nVisibleLinesCount < m_nSize
				? SCROLL_WIDTH : 0;

		if ((m_nStyle & STYLE_RECT_BACKGROUND)!=0)
		{
			// Тень и фон каждой строки
			for (nLine = 0,nTextRegionHeight = ny;
			     nLine<nVisibleLinesCount;
					 nLine ++,nTextRegionHeight += nLineHeight)
			{
				// The black shadow sits 2 px right and down from the row box. Both boxes are
				// nLineHeight minus two spacings high, which equals the font height under this
				// style.
				g.setColor(0);
				g.fillRoundRect(m_nX+2+1, nTextRegionHeight+2+1,
								m_nWidth-3-ndx ,
								nLineHeight - LINE_SPACING - LINE_SPACING, 5, 5);
				g.setColor(m_nTopLine+nLine == m_nSelected
								? m_nSelectedColor
								: m_nBackgrColor);
				g.fillRoundRect(m_nX+1, nTextRegionHeight+1,
								m_nWidth-3-ndx ,
								nLineHeight - LINE_SPACING - LINE_SPACING, 5, 5);
			}
		}
		// The highlight is skipped for an empty list and under STYLE_RECT_BACKGROUND, where the
		// row box colour already marks the selection.
		if ((m_nType == LIST
				   || m_nType == CHOICE_GROUP) 
						&& m_nSize != 0
				   && ((m_nStyle & STYLE_RECT_BACKGROUND)==0))
		{
			g.setColor(m_nSelectedColor);
			// Row y of the selection relative to the top line, which assumes the selected item is
			// on screen.
			nLine = ny + (nLineHeight )*(m_nSelected-m_nTopLine);
			if ( m_imgMark == null)
				g.fillRect(0,nLine-1,Game.SCREEN_WIDTH , nLineHeight - LINE_SPACING+LINE_SPACING);
			else
			{
				// The marker goes left of the selected text centred on the screen, by its frame
				// width plus the left margin. For a CHOICE_GROUP, 22 px is added to the text width
				// to cover the checkbox.
				int nW = g.getFont().stringWidth( m_sItems[m_nSelected]);
				if (m_nType == CHOICE_GROUP)
					nW += 22;

				m_imgMark.paint (g, 0,((Game.SCREEN_WIDTH - nW) >> 1) - m_imgMark.m_nFrameWidth - CONTROL_MARGIN_LEFT,
							nLine + ((nLineHeight  - m_imgMark.m_nFrameHeight) >> 1));
			}

		}
		if ( m_nType == CHOICE_GROUP )
		{
			// The first box is vertically centred in its row. Each box sits CHECK2TEXT left of
			// that row's screen-centred text.
			nTextRegionHeight = ny + ((nLineHeight  - CHECK_SIZE) >> 1);
			for (nLine = 0; nLine < nVisibleLinesCount; nLine++)
			{
				int nW = g.getFont().stringWidth( m_sItems[m_nTopLine+nLine]);
				int nCheckX = ((Game.SCREEN_WIDTH - nW)>>1)-CHECK2TEXT;

				g.setColor( m_nBackgrColor);
				// A rectangle in the background colour rings the item-coloured box. A checked item
				// also gets a 5x5 fill inside the box.
				g.drawRect(nCheckX-1, nTextRegionHeight-1, CHECK_SIZE+2,
									CHECK_SIZE+2);

				g.setColor( m_nItemColor);
				g.drawRect(nCheckX, nTextRegionHeight, CHECK_SIZE,
									CHECK_SIZE);
				if (m_bChecks[m_nTopLine+nLine])
				{
					g.setColor( m_nBackgrColor);
					g.fillRect(nCheckX+2, nTextRegionHeight+2, 5, 5);
				}
				nTextRegionHeight += nLineHeight;
			}

			// Item text starts past the checkbox column.
			nx += CHECK_SIZE+CHECK2TEXT;
		}
		//   Выводим все строки
		int nClipX = g.getClipX (), nClipY = g.getClipY ();
		int nClipW = g.getClipWidth(), nClipH = g.getClipHeight();
		// Width left for text after the left offset, the right margin, a spacing and any scroll
		// bar. The clip below pads it by LINE_SPACING so outlined text is not cut.
		int nVisibleLen = m_nWidth - (nx-m_nX) - CONTROL_MARGIN_RIGHT- LINE_SPACING  -ndx;
		g.setClip (nx-LINE_SPACING, ny-LINE_SPACING, nVisibleLen + (LINE_SPACING << 1),
		nVisibleLinesCount*nLineHeight+(LINE_SPACING << 1));

		nStrW=0;
		for ( nLine = 0; nLine < nVisibleLinesCount; nLine++)
		{
			// Если строка не помещается - то она будет автоматически сдвинута
			ndx = 0;
			// Если это текущий пункт меню - надо отрисовать бегущую строку
			nStrW = m_font.stringWidth( m_sItems[m_nTopLine+nLine]);
			// Only the selected row of a LIST or CHOICE_GROUP scrolls, and only when it is wider
			// than the visible length.
			if  (m_nTopLine+nLine == m_nSelected
			       && (m_nType == LIST || m_nType == CHOICE_GROUP))
			{
				nTextRegionHeight = nStrW - nVisibleLen;
				if ( nTextRegionHeight>0 )
				{
					// Counts refresh steps after the wait and bounces between 0 and the overflow.
					// Example: with an overflow of 20, 3000 ms after a move gives step 10, an even
					// pass, so the offset is 10. At 4500 ms the step is 25, pass 1 is odd, so the
					// offset is 20-5 = 15.
					ndx = (int)(GameProcess.m_lThisTickCount - m_lCursorMoveTime - HSCROLL_WAIT) / HSCROLL_REFRESH;
					if (ndx > 0)
						ndx = (ndx/nTextRegionHeight & 1) == 0
										? ndx % nTextRegionHeight
										:  nTextRegionHeight - (ndx % nTextRegionHeight);
					else
						ndx = 0;
					if ( (m_nStyle & STYLE_ALLIGN_RIGHT)!=0)
						ndx = -ndx;
				}
			}

			// The offset is 0 for left-aligned text, otherwise the slack (halved if centred). The
			// slack is negative for text that overflows.
			nTextRegionHeight = (m_nStyle & STYLE_ALLIGN_LEFT)!=0 ? 0 : nVisibleLen - nStrW;
			if ((m_nStyle & STYLE_ALLIGN_CENTER)!=0 )
				nTextRegionHeight >>=1 ;
			int x = (nx)  - ndx + nTextRegionHeight;

			if ((m_nStyle & STYLE_DOUBLE_TEXT)!=0)
			{
				g.setColor (m_nBackgrColor);
				g.drawString(m_sItems[m_nTopLine+nLine], x-1,ny+1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sItems[m_nTopLine+nLine], x+1,ny-1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sItems[m_nTopLine+nLine], x-1,ny-1, Graphics.LEFT|Graphics.TOP);
				g.drawString(m_sItems[m_nTopLine+nLine], x+1,ny+1, Graphics.LEFT|Graphics.TOP);
			}

			g.setColor (m_nItemColor);
			g.drawString(m_sItems[m_nTopLine+nLine], x,ny, Graphics.LEFT|Graphics.TOP);
			ny += nLineHeight;
		}
		g.setClip (nClipX, nClipY, nClipW, nClipH);
		// After the loop, nStrW and the alignment offset still belong to the last drawn row, the
		// field's single item. The cursor goes at its end, and ny has already moved one row past
		// it.
		if ( m_nType == TEXT_FIELD)
		{
			// Если курсор попадает в промежуток 0..CURSOR_REFRESH - рисуем, если в остальные - нет
			if ( ((GameProcess.m_lThisTickCount - m_lTimeLastcursorBlank)/CURSOR_REFRESH & 1)
					 == 0 )
			{
				g.setColor (m_nSelectedColor);
				g.drawLine (nx+nStrW+nTextRegionHeight -1, ny - nLineHeight + 1,
										nx+nStrW+nTextRegionHeight -1, ny -LINE_SPACING);
			}
		}
		//   Рисуем полосу прокрутки
		if (nVisibleLinesCount < m_nSize)
		{
			// A light track, then a dark thumb. Example: track 42 with 3 of 10 rows visible gives
			// a thumb of 12 px starting at 42*top/10.
			g.setColor (0xC0C0F0);
			g.fillRect (m_nX + m_nWidth - CONTROL_MARGIN_RIGHT - SCROLL_WIDTH, nScrollerBase,
			SCROLL_WIDTH, nScrollerHeight);

			nTextRegionHeight = nScrollerHeight*nVisibleLinesCount / m_nSize;
			g.setColor (0x606060);
			g.fillRect (m_nX + m_nWidth - CONTROL_MARGIN_RIGHT - SCROLL_WIDTH,
			nScrollerBase + (nScrollerHeight * m_nTopLine / m_nSize),
			SCROLL_WIDTH, nTextRegionHeight);
		}
		//   Рисуем рамку
		if ((m_nStyle & STYLE_DRAW_BORDER)!=0)
		{
			g.setColor (m_nBorderColor);
			g.drawRect ( m_nX, m_nY, m_nWidth-1, m_nHeight-1);
		}
		// Two white boxes sized to "select" plus 4 px sit in the bottom corners, with "back"
		// centred in the right one.
		if ((m_nStyle & STYLE_SHOWHELP)!=0)
		{
			String sSelect = "select";
			String sBack = "back";
			nClipX = m_font.stringWidth(sSelect) + LINE_SPACING*2;
			nClipY = m_font.getHeight();
			g.setColor( 0xFFFFFF);
			g.fillRect (0,              Game.SCREEN_HEIGHT - nClipY,  nClipX,                         nClipY);
			g.fillRect (Game.SCREEN_WIDTH - nClipX,Game.SCREEN_HEIGHT - nClipY,  nClipX,                         nClipY);

			g.setColor (0);
			g.drawString(sSelect, (LINE_SPACING*2) >> 1, Game.SCREEN_HEIGHT - nClipY, 0);
			g.drawString(sBack, Game.SCREEN_WIDTH-nClipX + ((nClipX - m_font.stringWidth(sBack))>> 1)
																			,       Game.SCREEN_HEIGHT - nClipY, 0);
			g.drawRect (0, Game.SCREEN_HEIGHT - nClipY, nClipX-1, nClipY-1);
			g.drawRect (Game.SCREEN_WIDTH - nClipX, Game.SCREEN_HEIGHT - nClipY, nClipX-1, nClipY-1);
		}
	}

	/**
	 * A text field handles its keys here and never moves the selection; other types navigate,
	 * toggle or report commands.
	 */
	void keyPressedEvent(int nKey)
	{
		int nMenuKey = Game.getMenuKey(nKey);
		if (m_nType == Control.TEXT_FIELD)
		{
			switch (nMenuKey)
			{
				case Game.KEY_SELECT: // выбор
					// The digit '5' falls through to typing instead of confirming.
					if (Game.getVirtualKey(nKey) != Game.KEY_5)
					{
						m_commandListener.commandAction(new Command("",Command.OK, 1),(Displayable)m_commandListener);
						return;
					}
				// The digit 5 ends up here and goes on to typing.
				break;
				//    Стираем символ слева курсора
				case Game.KEY_BACK:
					// Back deletes the last character and never leaves the field.
					if (m_sItems[0].length() > 0)
						m_sItems[0] = m_sItems[0].substring(0, m_sItems[0].length()-1);
				return;
			}
			m_sItems[0] = translateInput(m_sItems[0], nKey);
			return;
		}
		switch (nMenuKey)
		{
			case Game.KEY_UP: // вверх
			case Game.KEY_LEFT: // влево
				// Moving above the first item clamps a SCROLL_TEXT and wraps other types to the
				// last item. m_nTopLine is then set so the last page fills the screen.
				m_nSelected --;
				if ( m_nSelected < 0 )
				{
					if (m_nType == Control.SCROLL_TEXT)
						m_nSelected = 0;
					else
					{
						m_nSelected = m_nSize - 1;
						m_nTopLine = m_nSize - m_nVisibleItemsCount;
					}
				}
				// For a SCROLL_TEXT the selection is the top line itself, so the top line always
				// follows it.
				m_lCursorMoveTime= GameProcess.m_lThisTickCount;
				// Проверка, находится ли выбранный пункт на экране, если нет - хотим переместить
				if (m_nTopLine > m_nSelected
				    || m_nType == Control.SCROLL_TEXT)
						m_nTopLine = m_nSelected;
			break;
			case Game.KEY_DOWN: // вниз
			case Game.KEY_RIGHT: // вправо
				m_nSelected ++;
				// Capping at m_nSize minus the visible count keeps the last page full when
				// scrolling text.
				if ( m_nType == Control.SCROLL_TEXT )
				{
					if (m_nSelected > m_nSize - m_nVisibleItemsCount)
						m_nSelected =  m_nSize - m_nVisibleItemsCount;
					m_nTopLine = m_nSelected;
				}
				else
				{
					// Moving past the last item wraps to the first and scrolls back to the top.
					if ( m_nSelected >= m_nSize )
					{
						m_nTopLine = m_nSelected = 0;
					}
				}
				// Restarts the marquee wait. With 4 visible rows, selection 5 and top 1, the check
				// below gives 1 <= 1, so top becomes 2 and rows 2..5 are shown.
				m_lCursorMoveTime = GameProcess.m_lThisTickCount;
				// Проверка, находится ли выбранный пункт на экране, если нет - хотим переместить
				if (m_nTopLine <= (m_nSelected - m_nVisibleItemsCount) && m_nSize != 0)
					m_nTopLine = m_nSelected - m_nVisibleItemsCount + 1;
			break;
			case Game.KEY_SELECT: // выбор
				// The check is flipped before notifying, so the listener sees the new state.
				if( m_nType == CHOICE_GROUP)
					m_bChecks[m_nSelected] = ! m_bChecks[m_nSelected];
				m_commandListener.commandAction(new Command("",Command.OK, 1),(Displayable)m_commandListener);
			break;
			case Game.KEY_BACK: // назад
				m_commandListener.commandAction(new Command("",Command.BACK, 1),(Displayable)m_commandListener);
			break;
		}
	}

	/**
	 * Multi-tap entry. Pressing the same digit again within 1000 ms cycles the last character
	 * through that key's letters. Example with "abc": 2, 2, 2 within a second gives "c"; a fourth
	 * press gives "a" again, and a press after a second appends a new "a". Every call restarts the
	 * one-second window.
	 */
	String translateInput(String sText, int nKey)
	{
		int nMenuKey = Game.getMenuKey(nKey);
		nKey = Game.getVirtualKey(nKey);
		String sPossibleString;
		long dif_time = GameProcess.m_lThisTickCount - m_lTimeLastInput;
		m_lTimeLastInput= GameProcess.m_lThisTickCount;
		if  (nMenuKey == Game.KEY_CHAR_CASE)
		{
			//    Меняем регистр ввода
			m_bUpperCaseInput = !m_bUpperCaseInput;

			// Within a second of the previous key, the last character switches to the new case as
			// well. Storing the case key as the last key makes the next digit start a new
			// character.
			if (sText.length() > 0 && dif_time < 1000)
			{
				//    Меняем регистр последнего введённого символа
				sText = sText.substring(0, sText.length() - 1) +
				(m_bUpperCaseInput
						?   Character.toUpperCase( sText.charAt(sText.length() - 1))
						:   Character.toLowerCase( sText.charAt(sText.length() - 1)));
			}

			m_nLastKeyPressed = nKey;
		}
		else if  (nMenuKey == Game.KEY_CLEAR)
		{
			if (sText.length() > 0)
				sText = sText.substring(0, sText.length() - 1);
		}
		else
		{
			sPossibleString = null;

			// Цифровые клавиши '0'..'9'
			if ( (nKey >= Game.KEY_0) && (nKey <= Game.KEY_9))
				sPossibleString = m_sPossibleChars[nKey - Game.KEY_0];
			else
				return sText;

			// The whole letter set is converted, so cycling stays in one case.
			if (m_bUpperCaseInput)
			{
				sPossibleString = sPossibleString.toUpperCase();
			}

			// An empty text or a different key starts a new character at letter 0. At
			// MAX_EDIT_STRING_LENGTH nothing is appended.
			if (sText.length() == 0 || m_nLastKeyPressed != nKey)
			{
				m_nLastKeyPressed = nKey;
				m_byActChar  = 0;

				//    Добавляем первый символ клавиши
				if (sText.length() < MAX_EDIT_STRING_LENGTH)
				{
					sText = sText + sPossibleString.charAt(0);
				}
			}
			else
			{
				//    Если прошло много времени - то просто начинаем набирать буквы с нулевого символа
				if (dif_time >= 1000)
				{
					m_byActChar = 0;

					if (sText.length() < MAX_EDIT_STRING_LENGTH)
					{
						sText = sText + sPossibleString.charAt(0);
					}
				}
				else
				{
					//  Иначе - активным становится следующий
					m_byActChar ++;
					// Past the last letter of the key the cycle wraps to the first.
					if (m_byActChar >= sPossibleString.length())
						m_byActChar = 0;
					// И он же показывается на экране
					sText = sText.substring(0, sText.length() - 1) +
						sPossibleString.charAt( m_byActChar );
				}
			}
		}
		return sText;
	}

	/**
	 * Releases the arrays through Game.disposeArray and drops every reference, so the control must
	 * not be painted or given keys afterwards.
	 */
	void dispose()
	{
		Game.disposeArray(m_sItems, Game.ARRAY_STRING);
		Game.disposeArray(m_sPossibleChars, Game.ARRAY_STRING);
		m_sPossibleChars = null;
		m_sItems  = null;
		m_bChecks = null;
		m_sCaption = null;
		m_imFone = null;
		m_commandListener = null;
		m_font = null;
	}
}
