/*
 * Holds a player's position and size; process and draw have empty bodies.
 */
import javax.microedition.lcdui.Graphics;

public class Player
{
	public int			m_nX,
						m_nY,
						m_nW,
						m_nH;

	public void process()
	{
	}

	public void draw(Graphics g)
	{
	}
}
