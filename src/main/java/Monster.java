/*
 * Runs the per-tick movement state machines for several actors that share this one class: the
 * player cat on land, a swimming cat, a running monster cat, a flying broom and a fish. Each
 * *_process method first calls skipProcess, which throttles it against
 * GameProcess.m_lThisTickCount, then does nothing more unless GameProcess.m_nCurrentLevelState is
 * 0, then switches on m_nState to move the Sprite inside the bounds of GameProcess.m_scene and
 * pick a frame sequence by index into m_frSq. For the cats, the low byte of m_nState holds the
 * motion state and the byte above it holds key flags; left-facing states equal the right-facing
 * value plus an offset, which setStateEx adds using three static fields that the calling process
 * method sets first. A static ring buffer of soles is filled while the cat runs, drawn by
 * soles_draw and used as sweep targets by the broom.
 */
import javax.microedition.lcdui.Graphics;

public class Monster
{
	/**
	 * Cuts the image into a Sprite of fixed-size frames, starts in state 0 and advances at most
	 * once every 50 tick units; fish_process later replaces that interval with FISH_REFRESH.
	 */
	public Monster (Image imSprite, short shFrameWidth, 
					short shFrameHeight)
	{
		m_sprite = new Sprite (imSprite, shFrameWidth, shFrameHeight);
		m_nState = 0;
		m_nRefresh = 50;
	}

	/**
	 * Returns true until both the next frame time and the spawn time have come; otherwise it books
	 * the next frame at now + m_nRefresh. With now 1000 and m_nRefresh 50, the next frame runs at
	 * 1050 and calls at 1020 are skipped.
	 */
	private boolean skipProcess ()
	{
        if (m_lNextFrameTime > GameProcess.m_lThisTickCount || m_lSpawnTime > GameProcess.m_lThisTickCount) return true;
		m_lNextFrameTime = GameProcess.m_lThisTickCount + m_nRefresh;
		return false;
	}

    /**
     * Returns false only when the down key is pressed while sitting on a floor that
     * GameProcess.acceptFloor rejects; skipped ticks, inactive levels and every other path return
     * true.
     */
    public boolean cat_process ()
	{
        if (skipProcess ()) return true;
        if (GameProcess.m_nCurrentLevelState != 0) return true;

        int 	nCurrentState = getState (CAT_STATE);
		// bMoving is true for states below CAT_STATE_LEFT. The left states are the same states
		// plus CAT_STATE_LEFT, and the code below subtracts that offset so one switch serves both
		// sides.
		boolean	bMoving = nCurrentState < CAT_STATE_LEFT;
        
        // These statics are shared by all instances and are read by setStateEx, so they must be
        // set here before any setStateEx call; swcat_process sets its own values.
        m_nCurrentStateMask = CAT_STATE;
		m_nCurrentLeftState = CAT_STATE_LEFT;
        m_nCurrentLeftFrSq = CAT_FRSQ_LEFT;

        // Folds a left state onto its right twin, for example CAT_STATE_JUMP_LEFT 8 - 6 =
        // CAT_STATE_JUMP 2, while bMoving keeps the facing.
        if (!bMoving) nCurrentState -= CAT_STATE_LEFT;

        switch (nCurrentState)
        {
		case CAT_STATE_SIT:

			// With up pressed, a held right or left key picks the jump direction and sideways
			// speed; without one, the jump is straight up and keeps the current facing.
			if (getState (CAT_STATE_KEY_UP) != 0)
			{   
				if (getState (CAT_STATE_KEY_RIGHT) != 0)
                {
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, true);
                    m_nVx = CAT_JUMP_X;
                    m_sprite.setFrame (1); // running frame
                }
                else if (getState (CAT_STATE_KEY_LEFT) != 0)
					{
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, false);
                    m_nVx = -CAT_JUMP_X;
                    m_sprite.setFrame (1); // running frame
                }
                else
					{
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, bMoving);
                    m_nVx = 0;
                }

                m_nVy = CAT_JUMP_Y;
                // Clearing the up flag means a held key gives a single jump; the flag has to be
                // set again before the next jump.
                setState (CAT_STATE_KEY_UP, FALSE); // only one jump at time
            }
			else if (getState (CAT_STATE_KEY_DOWN) != 0)
			{ 
                // When Scene.m_shFoundFloorId is nonzero and GameProcess.acceptFloor rejects it,
                // the cat cannot drop through, and the method returns false before the floor check
                // below.
                if (Scene.m_shFoundFloorId != 0 && !(GameProcess.acceptFloor (Scene.m_shFoundFloorId)))
                    return false;

				// Dropping down is allowed only while the cat's bottom edge is above the scene
				// bottom; the one-pixel step moves the feet below their line before it falls from
				// rest.
				if (m_sprite.m_nY + m_sprite.m_nFrH < GameProcess.m_scene.m_nBottom)
                {
                    m_sprite.m_nY++; 
                    m_nVx = m_nVy = 0;
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP_DOWN, bMoving);
                }
            }
			else if (getState (CAT_STATE_KEY_LEFT) != 0)
			{ // start running
                setStateEx (CAT_STATE_RUN, CAT_FRSQ_RUN, false /*left*/);
            }
			else if (getState (CAT_STATE_KEY_RIGHT) != 0)
			{ // start running
                setStateEx (CAT_STATE_RUN, CAT_FRSQ_RUN, true /*right*/);
            }

			// findFloor is queried at the horizontal centre, one pixel above the feet; a result
			// lower than the feet means nothing is underneath, so the cat falls. This runs after
			// the key handling and can replace a state set earlier in the same tick.
			if (GameProcess.m_scene.findFloor (m_sprite.m_nX + (m_sprite.m_nFrW >> 1),
									m_sprite.m_nY + m_sprite.m_nFrH - 1) > m_sprite.m_nY + m_sprite.m_nFrH)
			{
                // no floor, raise JUMP_DOWN event
                m_nVx = bMoving ? CAT_MOVE_X : -CAT_MOVE_X;
                m_nVy = 0;
                setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP_DOWN, bMoving);
            }

            break;

        case CAT_STATE_RUN:
			// A jump from running uses the fast values: 7 pixels sideways and -13 upward, compared
			// with 4 and -16 from sitting.
			if (getState (CAT_STATE_KEY_UP) != 0)
			{	// start jump
                setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, bMoving);
                m_nVx = bMoving ? CAT_JUMP_FAST_X : -CAT_JUMP_FAST_X;
                m_nVy = CAT_JUMP_FAST_Y;
                m_sprite.setFrame (2); // jump frame
            }
			else if (getState (CAT_STATE_KEY_DOWN) != 0)
			{ // stop running, start JUMP_DOWN
				if (m_sprite.m_nY + m_sprite.m_nFrH < GameProcess.m_scene.m_nBottom)
                {
                    m_sprite.m_nY++; 
                    m_nVx = bMoving ? CAT_MOVE_X : -CAT_MOVE_X; 
                    m_nVy = 0;
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP_DOWN, bMoving);
                }
            }
			else if (
				(bMoving && getState (CAT_STATE_KEY_RIGHT) == 0) || 
				(!bMoving && getState (CAT_STATE_KEY_LEFT) == 0))
			{ // stop running
                // Only the key for the current facing is tested, so releasing it stops the run
                // even if the opposite key is held; the next tick in SIT can start running the
                // other way.
                setStateEx (CAT_STATE_SIT, CAT_FRSQ_SIT, bMoving);
            }
			else
			{
                // this code processes x movement
                m_sprite.m_nX += bMoving ? CAT_MOVE_X : -CAT_MOVE_X;

				// After the 4-pixel step, a position still inside the scene leaves a sole and
				// advances the run animation; otherwise the cat is clamped to the edge and sits.
				if (m_sprite.m_nX + m_sprite.m_nFrW <= GameProcess.m_scene.m_nRight && 
					m_sprite.m_nX >= GameProcess.m_scene.m_nLeft)
				{
                    // The sole is recorded at the cat's centre x, with the frame height as the
                    // vertical offset; soles_put ignores it unless the cat stands on the sole
                    // line.
                    soles_put (m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nFrH);
                    m_sprite.nextFrame ();
                }
				else
				{
					if (bMoving)
					{
                        m_sprite.m_nX = GameProcess.m_scene.m_nRight - m_sprite.m_nFrW;
                        // Clearing the held key stops the SIT case from starting a new run into
                        // the wall on the next tick.
                        setState (CAT_STATE_KEY_RIGHT, FALSE);
                    }
					else
					{
                        m_sprite.m_nX = GameProcess.m_scene.m_nLeft;
                        setState (CAT_STATE_KEY_LEFT, FALSE);
                    }

                    setStateEx (CAT_STATE_SIT, CAT_FRSQ_SIT, bMoving);
                }

                if (GameProcess.m_scene.findFloor (m_sprite.m_nX + (m_sprite.m_nFrW >> 1),
										m_sprite.m_nY + m_sprite.m_nFrH - 1) > m_sprite.m_nY + m_sprite.m_nFrH)
				{
                    // no floor, raise JUMP_DOWN event
                    m_nVx = bMoving ? CAT_MOVE_X : -CAT_MOVE_X;
                    m_nVy = 0;
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP_DOWN, bMoving);
                }
            }

            break;

        case CAT_STATE_JUMP:
			// Sequence position 0 means the jump animation is on its first frame, so a left or
			// right key can still set the direction then.
			if (m_sprite.m_nCurrentSeqPos == 0)
			{ // only for first entry
				if (getState (CAT_STATE_KEY_RIGHT) != 0)
                {
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, true);
                    m_nVx = CAT_JUMP_X;
                }
				else if (getState (CAT_STATE_KEY_LEFT) != 0)
				{
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, false);
                    m_nVx = -CAT_JUMP_X;
                }
            }

			if ((bMoving && getState (CAT_STATE_KEY_RIGHT) == 0) || 
				(!bMoving && getState (CAT_STATE_KEY_LEFT) == 0))
			{
				// With the facing key released, a slow sideways speed (at most CAT_MOVE_X, 4)
				// drops to zero, while a fast jump at 7 keeps drifting.
				if (Math.abs(m_nVx) <= CAT_MOVE_X)
				{ // when on floor pressed apposite key
					m_nVx = 0;
				}
			}


			// Rising or at the peak shows frame 1 and falling shows frame 2; a straight vertical
			// jump still on sequence position 0 is left on its current frame.
			if (m_nVy <= 0)
			{	// go up or top
				if (m_nVx != 0)
				{
					m_sprite.setFrame (1); // running frame
				}
				else if (m_sprite.m_nCurrentSeqPos != 0)
				{
					m_sprite.setFrame (1); // running frame
				}
			} 
			else
			{	// fall down
				if (m_nVx != 0)
				{
					m_sprite.setFrame (2); // jump frame
				}
				else if (m_sprite.m_nCurrentSeqPos != 0)
				{
					m_sprite.setFrame (2); // jump frame
				}
			}

			if (m_nVy > 0)
			{ // down
				// nBottomFloor is the sprite top Y at which the feet rest on the floor found below
				// the centre point.
				int nBottomFloor = GameProcess.m_scene.findFloor (
					m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nY + m_sprite.m_nFrH - 1) - m_sprite.m_nFrH;

                // The cat lands when this tick's step would pass the floor. For example, Y 100, vy
                // 12 and floor 108 give 112 > 108, so Y is set to 108 and the cat sits.
                if (m_sprite.m_nY + m_nVy > nBottomFloor)
				{
					m_sprite.m_nY = nBottomFloor;
                    m_nVy = 0;
                    setStateEx (CAT_STATE_SIT, CAT_FRSQ_SIT, bMoving);
                    break;
                }
				else if (GameProcess.m_scene.isCatch (
					m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nY, m_nVy))
				{
                    // catch something
					if (!GameProcess.m_scene.isCatch (
						m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nY))
					{
                        // Center point not catched, so correct position
						m_sprite.m_nY = Scene.m_nCatchY;
					}

                    // The catch test covers the span travelled this tick (Y to Y + vy); if the
                    // centre point at the current Y doesn't catch, Y snaps to Scene.m_nCatchY
                    // before hanging.
                    setStateEx (CAT_STATE_HANG, CAT_FRSQ_HANG, bMoving);
                    break;
				}
				else
				{
                    // Gravity is added after the move. A -16 jump therefore rises 16 + 12 + 8 + 4
                    // = 40 pixels before vy reaches 0 and the fall begins.
                    m_sprite.m_nY += m_nVy;
                    m_nVy += CAT_GRAVITY;
                }
            }
			else
			{ // up maybe top
				// Rising moves first and then clamps at the scene top, cancelling the remaining
				// upward speed.
				if ((m_sprite.m_nY += m_nVy) < GameProcess.m_scene.m_nTop)
				{
                    m_sprite.m_nY = GameProcess.m_scene.m_nTop;
					m_nVy = 0;
                }

                m_nVy += CAT_GRAVITY;
            }

            // this code processes x movement
			if (m_nVx > 0)
			{ // go right
				// A zero speed takes the left branch, where adding 0 only clamps a position
				// already beyond the left edge.
				if ((m_sprite.m_nX += m_nVx) > GameProcess.m_scene.m_nRight - m_sprite.m_nFrW)
				{
                    m_sprite.m_nX = GameProcess.m_scene.m_nRight - m_sprite.m_nFrW;
                    m_nVx = 0;
                }
			}
			else
			{	// go left
				if ((m_sprite.m_nX += m_nVx) < GameProcess.m_scene.m_nLeft)
				{
                    m_sprite.m_nX = GameProcess.m_scene.m_nLeft;
                    m_nVx = 0;
                }
            }

			break;

        case CAT_STATE_HANG:
			// From hanging, up starts a jump. If another catch point lies CAT_CATCH_JUMP_DIST (7)
			// pixels above the centre, the jump uses the short CAT_CATCH_JUMP (-9) instead of the
			// full CAT_JUMP_Y (-16).
			if (getState (CAT_STATE_KEY_UP) != 0)
			{
				// next jump 
				if (getState (CAT_STATE_KEY_RIGHT) != 0)
                {
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, true);
                    m_nVx = CAT_JUMP_X;
                }
				else if (getState (CAT_STATE_KEY_LEFT) != 0)
                {
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, false);
                    m_nVx = -CAT_JUMP_X;
                }
				else
					{
                    setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, bMoving);
                    m_nVx = 0;
                }

                // this is catch jump, not simple starting jump
				if (GameProcess.m_scene.isCatch (
					m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nY - CAT_CATCH_JUMP_DIST))
					m_nVy = CAT_CATCH_JUMP;
				else
					m_nVy = CAT_JUMP_Y;
            }
			else
			{
				if (getState (CAT_STATE_KEY_DOWN) != 0)
				{ // start fall down
                    // The down flag is consumed, so one press releases the hang only once.
                    setState (CAT_STATE_KEY_DOWN, FALSE);
					int nBottomFloor = GameProcess.m_scene.findFloor (
						m_sprite.m_nX + (m_sprite.m_nFrW >> 1), m_sprite.m_nY + m_sprite.m_nFrH - 1) - m_sprite.m_nFrH;

                    // Subtracting CAT_CATCH_JUMP moves the cat 9 pixels down. If that passes the
                    // floor, the cat snaps onto it and sits: Y 100 with floor 105 gives 109 > 105,
                    // so it sits at 105. Otherwise it drops 9 pixels and falls from rest in JUMP.
                    if (m_sprite.m_nY - CAT_CATCH_JUMP > nBottomFloor)
                    {
                        m_sprite.m_nY = nBottomFloor;
                        setStateEx (CAT_STATE_SIT, CAT_FRSQ_SIT, bMoving);
                    }
					else
					{
						m_sprite.m_nY -= CAT_CATCH_JUMP;
						m_nVx = m_nVy = 0;
                        setStateEx (CAT_STATE_JUMP, CAT_FRSQ_JUMP, bMoving);
                    }
                }
            }

            break;
        }

        return true;
	}

	/**
	 * Runs the same way as cat_process but returns nothing and keeps no gravity; the swimming cat
	 * moves directly by the pressed keys.
	 */
	void swcat_process ()
	{
        if (skipProcess ()) return;
		if (GameProcess.m_nCurrentLevelState != 0) return;

		// synchronize key state of swimming cat with the cat
		m_nState &= ~CAT_STATE_KEY;
		// Keeps this actor's motion byte and copies only the key bits from GameProcess.m_cat, so
		// both cats read the same input.
		m_nState |= GameProcess.m_cat.m_nState & CAT_STATE_KEY;

		int		nCurrentState = getState (CAT_STATE);
		// SWCAT_STATE_LEFT is 4, so states 4 to 7 face left and are folded onto 0 to 3 below.
		boolean	bMoving = nCurrentState < SWCAT_STATE_LEFT;

        m_nCurrentStateMask = CAT_STATE;
        m_nCurrentLeftState = SWCAT_STATE_LEFT;
        m_nCurrentLeftFrSq = SWCAT_FRSQ_LEFT;

        if (!bMoving) nCurrentState -= SWCAT_STATE_LEFT;

        switch (nCurrentState)
        {
        // At the top, any key starts swimming; left or right also sets the facing, down and up
        // keep it, and Y is pulled back to the scene top except when up is pressed.
        case SWCAT_STATE_TOP:

			if (getState (CAT_STATE_KEY_RIGHT) != 0)
			{ 
                setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, true);

				if (m_sprite.m_nY < GameProcess.m_scene.m_nTop) 
					m_sprite.m_nY = GameProcess.m_scene.m_nTop;
            }
			else if (getState (CAT_STATE_KEY_LEFT) != 0)
			{
                setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, false);

				if (m_sprite.m_nY < GameProcess.m_scene.m_nTop) 
					m_sprite.m_nY = GameProcess.m_scene.m_nTop;
            }
			else if (getState (CAT_STATE_KEY_DOWN) != 0)
			{
                setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, bMoving);

				if (m_sprite.m_nY < GameProcess.m_scene.m_nTop) 
					m_sprite.m_nY = GameProcess.m_scene.m_nTop;
            }
			else if (getState (CAT_STATE_KEY_UP) != 0)
			{
                setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, bMoving);
            }

            break;

        // Horizontal and vertical keys are handled independently, so diagonal swimming moves 3
        // pixels on each axis; with no key held, the cat returns to the top state.
        case SWCAT_STATE_SWIM:
			{
				boolean	bProcess = false;

				if (getState (CAT_STATE_KEY_RIGHT) != 0)
				{   
					// The state is reset only when the facing flips, so holding a key doesn't
					// restart the swim animation every tick.
					if (!bMoving) // need to raise event
                    {
                        setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, true);
                        bMoving = true;
                    }

                    m_sprite.m_nX += SWCAT_VX;

					if (m_sprite.m_nX > GameProcess.m_scene.m_nRight - m_sprite.m_nFrW) 
						m_sprite.m_nX = GameProcess.m_scene.m_nRight - m_sprite.m_nFrW;

                    bProcess = true;
                }
				else if (getState (CAT_STATE_KEY_LEFT) != 0)
				{ 
					if (bMoving) // need to raise event
                    {
                        setStateEx (SWCAT_STATE_SWIM, SWCAT_FRSQ_SWIM, false);
                        bMoving = false;
                    }

                    m_sprite.m_nX -= SWCAT_VX;

					if (m_sprite.m_nX < GameProcess.m_scene.m_nLeft) 
						m_sprite.m_nX = GameProcess.m_scene.m_nLeft;

                    bProcess = true;
                }

				if (getState (CAT_STATE_KEY_UP) != 0)
				{ 
                    m_sprite.m_nY -= SWCAT_VY;

					if (m_sprite.m_nY < GameProcess.m_scene.m_nTop) 
						m_sprite.m_nY = GameProcess.m_scene.m_nTop;

                    bProcess = true;
                }
				else if (getState (CAT_STATE_KEY_DOWN) != 0)
				{
                    m_sprite.m_nY += SWCAT_VY;

					if (m_sprite.m_nY > GameProcess.m_scene.m_nBottom - m_sprite.m_nFrH) 
						m_sprite.m_nY = GameProcess.m_scene.m_nBottom - m_sprite.m_nFrH;
    
                    bProcess = true;
                }

				if (!bProcess)
				{ // change to top
                    setStateEx (SWCAT_STATE_TOP, SWCAT_FRSQ_TOP, bMoving);
                }
				else
				{
                    m_sprite.nextFrame (); // do new wave
				}
			}            

            break; // SWCAT_STATE_SWIM process end
        }
    }

	/**
	 * Returns false on throttled ticks and true while the level is inactive; otherwise it returns
	 * whether the player cat's sprite collides with this one.
	 */
	boolean mcat_process ()
	{
		if (skipProcess ()) return false;
		if (GameProcess.m_nCurrentLevelState != 0) return true;

		switch (m_nState)
		{
        case MCAT_STATE_SIT:
        case MCAT_STATE_SIT_LEFT:

			// While the change time is still ahead, the monster keeps sitting and animating.
			if (m_lChangeStateTime > GameProcess.m_lThisTickCount) 
			{	// sitting
                m_sprite.nextFrame ();
                break;
            }

			// The run direction is toward the player cat, found by comparing the centres of the
			// collision rectangles; equal centres choose left.
			if (GameProcess.m_cat.m_sprite.m_nX + GameProcess.m_cat.m_sprite.m_nCollisionRectX
					+ (GameProcess.m_cat.m_sprite.m_nCollisionRectWidth >> 1) > 
				m_sprite.m_nX + m_sprite.m_nCollisionRectX
					+ (m_sprite.m_nCollisionRectWidth >> 1))
			{	// start run right
				m_nState = MCAT_STATE_RUN;
                setFrameSequence (MCAT_FRSQ_RUN);
				m_nVx = MCAT_V;
			}
			else
			{	// start run left
				m_nState = MCAT_STATE_RUN_LEFT;
                setFrameSequence (MCAT_FRSQ_RUN_LEFT);
				m_nVx = -MCAT_V;
			}

			// The run lasts a random time based on MCAT_MAX_RUN_TIME, indexed by
			// GameProcess.m_nComplication, so the table needs an entry for each value that index
			// takes.
			m_lChangeStateTime = GameProcess.m_lThisTickCount + 
							Game.random (MCAT_MAX_RUN_TIME[GameProcess.m_nComplication]);

            break;

        case MCAT_STATE_RUN:
        case MCAT_STATE_RUN_LEFT:
			if (m_lChangeStateTime <= GameProcess.m_lThisTickCount)
			{	   // change state to sit
				// The sit time is drawn from MCAT_SIT_TIME, and the sitting side follows the sign
				// of the speed that was just used.
				m_lChangeStateTime = GameProcess.m_lThisTickCount + Game.random (MCAT_SIT_TIME[GameProcess.m_nComplication]);

				if (m_nVx > 0)
				{
					m_nState = MCAT_STATE_SIT;
                    setFrameSequence (MCAT_FRSQ_SIT);
				}
				else
				{
					m_nState = MCAT_STATE_SIT_LEFT;
                    setFrameSequence (MCAT_FRSQ_SIT_LEFT);
                }

                m_nVx = 0;
            }
			else
			{
				if (m_nVx > 0)
				{	// go right
					// Hitting either edge clamps the position and reverses the run, with the
					// matching state, sequence and speed.
					if ((m_sprite.m_nX += m_nVx) > GameProcess.m_scene.m_nRight - m_sprite.m_nFrW)
					{
                        m_sprite.m_nX = GameProcess.m_scene.m_nRight - m_sprite.m_nFrW;
                        m_nState = MCAT_STATE_RUN_LEFT;
                        setFrameSequence (MCAT_FRSQ_RUN_LEFT);
                        m_nVx = -MCAT_V;
                    }
				}
				else
				{	// go left
					if ((m_sprite.m_nX += m_nVx) < GameProcess.m_scene.m_nLeft)
					{
                        m_sprite.m_nX = GameProcess.m_scene.m_nLeft;
                        m_nState =MCAT_STATE_RUN;
                        setFrameSequence (MCAT_FRSQ_RUN);
                        m_nVx = MCAT_V;
                    }
                }

                m_sprite.nextFrame ();
            }

            break;

        // Hit states neither move nor animate; only the collision test below runs.
        case MCAT_STATE_HIT:
        case MCAT_STATE_HIT_LEFT:
            break;
        }

        // return collision test result
		return (GameProcess.m_cat.m_sprite.collidesWith (m_sprite, false));
	}
	
	/**
	 * Writes only the bits in m_nCurrentStateMask, so the cat's key flags survive. For left facing
	 * it adds the offsets: a cat jump left becomes state 2 + 6 = 8 and sequence 2 + 8 = 0x0A.
	 */
	public void	setStateEx (int nState, int nFrSq, boolean bMoving)
	{
        if (bMoving)
        {
            setState (m_nCurrentStateMask, nState);
            setFrameSequence (nFrSq);
        }
        else
		{
			setState (m_nCurrentStateMask, nState + m_nCurrentLeftState);
			setFrameSequence (nFrSq + m_nCurrentLeftFrSq);
        }
	}

	/**
	 * The kick direction is forced away from a wall when an 8-pixel push would cross it. The cat
	 * is then put into JUMP with speeds 8 and -17, so the following cat_process ticks fly it as an
	 * ordinary jump; the state is written directly, without the shared left offsets.
	 */
	public void cat_kick (boolean bRight)
	{
		if (m_sprite.m_nX + m_sprite.m_nFrW + CAT_KICK_VX > GameProcess.m_scene.m_nRight) bRight = false;
		else if (m_sprite.m_nX - CAT_KICK_VX < GameProcess.m_scene.m_nLeft) bRight = true;

        m_nVx = bRight ? CAT_KICK_VX : -CAT_KICK_VX;
        m_nVy = CAT_KICK_VY;
        setFrameSequence (bRight ? CAT_FRSQ_JUMP : CAT_FRSQ_JUMP_LEFT);
        setState (CAT_STATE, bRight ? CAT_STATE_JUMP : CAT_STATE_JUMP_LEFT);
	}

	/**
	 * While soles exist the broom flies to the oldest one and sweeps it; otherwise it chases the
	 * player cat and kicks it on contact.
	 */
	public void broom_process ()
	{
        if (skipProcess ()) return;
		if (GameProcess.m_nCurrentLevelState != 0) return;

		switch (m_nState)
		{
        case BROOM_STATE_FLY:
        case BROOM_STATE_FLY_LEFT:
			{
				boolean bCollides = false;
				boolean bIsSweeping = (m_shSoleCount > 0);
				int nSwIndex = 0;

				if (bIsSweeping) 
				{	
					// The oldest entry is last - count + 1, wrapped into the ring: with last 2 and
					// count 5 this gives -2 + 50 = 48.
					if ((nSwIndex = (m_shLastSole - m_shSoleCount + 1)) < 0)
						nSwIndex += m_shSoles.length;

					// A sole's rectangle is decoded from its packed entry (x in the low byte, y
					// offset in the high byte) relative to m_shSoleCatY, with the size of
					// m_imSoles.
					bCollides = m_sprite.collidesWith (
						m_shSoles[nSwIndex] & 0x00FF, 
						m_shSoleCatY + (m_shSoles[nSwIndex] >> 8),
						m_imSoles.m_nWidth, m_imSoles.m_nHeight);
				}
				else
				{	// if change frame, then need to process for each frame
					bCollides = m_sprite.collidesWith (GameProcess.m_cat.m_sprite, false);
				}

				if (bCollides)
				{
					// Touching a sole starts the sweep animation and touching the cat starts the
					// kick, both keeping the current facing.
					if (bIsSweeping)
					{
						setFrameSequence (m_nState == BROOM_STATE_FLY ? 
							BROOM_FRSQ_SWEEP : BROOM_FRSQ_SWEEP_LEFT);

						m_nState = m_nState == BROOM_STATE_FLY ? 
							BROOM_STATE_SWEEP : BROOM_STATE_SWEEP_LEFT;
					}
					else
					{
						// change motion state, run only for first frame

						setFrameSequence (m_nState == BROOM_STATE_FLY ? 
							BROOM_FRSQ_KICK : BROOM_FRSQ_KICK_LEFT);

						m_nState = m_nState == BROOM_STATE_FLY ? 
							BROOM_STATE_KICK : BROOM_STATE_KICK_LEFT;
					}
				}
				else
				{					// implement moving to object of sweeping
					// Steering uses centre points: the longer axis steps BROOM_MOVE_FLY (2) and
					// the other axis gets a proportional integer share. For dx 10, dy 4: X 2, Y
					// 4*2/10 = 0. For dx -3, dy 8: Y 2, X -6/8 = 0, since division truncates
					// toward zero.
					int bx = m_sprite.m_nX + m_sprite.m_nCollisionRectX
												+ (m_sprite.m_nCollisionRectWidth >> 1);
					int by = m_sprite.m_nY + m_sprite.m_nCollisionRectY
												+ (m_sprite.m_nCollisionRectHeight >> 1);

					int cx, cy;

					if (bIsSweeping)
					{ 
						cx = (m_shSoles[nSwIndex] & 0x00FF) + (m_imSoles.m_nWidth >> 1);
						cy = m_shSoleCatY + (m_shSoles[nSwIndex] >> 8) + (m_imSoles.m_nHeight >> 1);
					}
					else
					{
						cx = GameProcess.m_cat.m_sprite.m_nX + GameProcess.m_cat.m_sprite.m_nCollisionRectX
									+ (GameProcess.m_cat.m_sprite.m_nCollisionRectWidth >> 1);
						cy = GameProcess.m_cat.m_sprite.m_nY + GameProcess.m_cat.m_sprite.m_nCollisionRectY
									+ (GameProcess.m_cat.m_sprite.m_nCollisionRectHeight >> 1);
					}

					int nMoveX = 0;
					int nMoveY = 0;

					if (Math.abs (cx - bx) < Math.abs (cy - by))
					{
						if (cy != by)
						{
							nMoveY = cy > by ? BROOM_MOVE_FLY : -BROOM_MOVE_FLY;
							nMoveX = (cx - bx) * nMoveY / (cy - by);
						}
					}
					else
					{
						if (cx != bx)
						{
							nMoveX = cx > bx ? BROOM_MOVE_FLY : -BROOM_MOVE_FLY;
							nMoveY = (cy - by) * nMoveX / (cx - bx);
						}
					}

					// States from BROOM_STATE_LEFT on face left. The facing flips only when the horizontal
					// step points the other way.
					if (nMoveX > 0 && m_nState >= BROOM_STATE_LEFT)
					{  		
						setFrameSequence (BROOM_FRSQ_FLY);

						m_nState = BROOM_STATE_FLY;
					}
					else if (nMoveX < 0 && m_nState < BROOM_STATE_LEFT)
					{	// change to next state
						setFrameSequence (BROOM_FRSQ_FLY_LEFT);

						m_nState = BROOM_STATE_FLY_LEFT;
					}

					// move to target
					m_sprite.m_nX += nMoveX;
					m_sprite.m_nY += nMoveY;
            }
			}
            break;

        case BROOM_STATE_SWEEP:
        case BROOM_STATE_SWEEP_LEFT: 
			// nextFrame returning false ends the sweep. Decrementing the count then drops the
			// oldest sole, because the target index is derived from the newest index minus the
			// count.
			if (!m_sprite.nextFrame ())
			{
				setFrameSequence (m_nState == BROOM_STATE_SWEEP ? BROOM_FRSQ_FLY : BROOM_FRSQ_FLY_LEFT);
				m_nState = m_nState == BROOM_STATE_SWEEP ? BROOM_STATE_FLY : BROOM_STATE_FLY_LEFT;

				if (m_shSoleCount > 0) m_shSoleCount--;
			}
            break;

        case BROOM_STATE_KICK:
        case BROOM_STATE_KICK_LEFT:

			if (!m_sprite.nextFrame ()) 
			{	// change to next state
				setFrameSequence (m_nState == BROOM_STATE_KICK ? BROOM_FRSQ_FLY : BROOM_FRSQ_FLY_LEFT);
				m_nState = m_nState == BROOM_STATE_KICK ? BROOM_STATE_FLY : BROOM_STATE_FLY_LEFT;
			}
			else
			{
				// The cat is kicked in the broom's facing direction when the sequence reaches
				// BROOM_KICK_FRAME, and the broom slides 4 pixels per tick while the kick plays.
				if (m_sprite.m_nCurrentSeqPos == BROOM_KICK_FRAME) 
					GameProcess.m_cat.cat_kick (m_nState == BROOM_STATE_KICK);

				m_sprite.m_nX += m_nState == BROOM_STATE_KICK ? BROOM_KICK_MOVE : -BROOM_KICK_MOVE;
			}

            break;
		}
	}

	/**
	 * The refresh interval is set before the throttle check, so fish ticks come every FISH_REFRESH
	 * units; the method returns whether the swimming cat collides with the fish.
	 */
	public boolean fish_process ()
	{
		m_nRefresh = FISH_REFRESH;

        if (skipProcess ()) return false;
		if (GameProcess.m_nCurrentLevelState != 0) return false;

		// A new random velocity is chosen on the first run and whenever Game.random
		// (FISH_PROBABILITY) returns 0; the speeds come from the FISH_VX and FISH_VY entries for
		// the current difficulty index.
		if (m_nState == FISH_STATE_UNDEFINED || Game.random (FISH_PROBABILITY) == 0)
		{
			m_nVx = Game.random (2) == 0 ? FISH_VX[GameProcess.m_nComplication] : -FISH_VX[GameProcess.m_nComplication];
            m_nVy = (Game.random (3) - 1) * FISH_VY[GameProcess.m_nComplication];
        }

		// Each axis bounces: the position is clamped to the limit and the speed sign is flipped,
		// so the fish keeps moving.
		if (m_nVx > 0)
		{
			if ((m_sprite.m_nX += m_nVx) > GameProcess.m_scene.m_nRight - m_sprite.m_nFrW)
			{
                m_sprite.m_nX = GameProcess.m_scene.m_nRight - m_sprite.m_nFrW;
                m_nVx = -m_nVx;
            }
		}
		else if (m_nVx < 0)
		{	 // negative
			if ((m_sprite.m_nX += m_nVx) < GameProcess.m_scene.m_nLeft)
			{
                m_sprite.m_nX = GameProcess.m_scene.m_nLeft;
                m_nVx = -m_nVx;
            }
        }

		if (m_nVy > 0)
		{
			if ((m_sprite.m_nY += m_nVy) > GameProcess.m_scene.m_nBottom - m_sprite.m_nFrH)
			{		// bottom reached
                m_sprite.m_nY = GameProcess.m_scene.m_nBottom - m_sprite.m_nFrH;
                m_nVy = -m_nVy;
            }
		}
		else if (m_nVy < 0)
		{	// negative
			// The upper limit is FISH_FLOOR (20) pixels below the scene top, so the fish never
			// rises into that band.
			if ((m_sprite.m_nY += m_nVy) < GameProcess.m_scene.m_nTop + FISH_FLOOR)
			{
                m_sprite.m_nY = GameProcess.m_scene.m_nTop + FISH_FLOOR;
                m_nVy = -m_nVy;
            }
        }

		// The state and sequence change only when the horizontal direction differs from the
		// current state, so the animation isn't restarted every tick.
		if (m_nVx > 0 && m_nState != FISH_STATE_SWIM)
		{
			m_nState = FISH_STATE_SWIM;
            setFrameSequence (FISH_FRSQ_SWIM);
		}
		else if (m_nVx < 0 && m_nState != FISH_STATE_SWIM_LEFT)
		{
			m_nState = FISH_STATE_SWIM_LEFT;
            setFrameSequence (FISH_FRSQ_SWIM_LEFT);
        }

        m_sprite.nextFrame ();

		return (GameProcess.m_swimCat.m_sprite.collidesWith (m_sprite, false));
	}

	/**
	 * Paints the m_shSoleCount newest soles, walking backward from m_shLastSole and wrapping from
	 * -1 to the last slot; with last 1 and count 3 it paints slots 1, 0 and 49.
	 */
	static void soles_draw (Graphics gr)
	{
	    int nPtr = m_shLastSole;
		int nCnt = m_shSoleCount;
		
        while (--nCnt >= 0)
        {
            // The wrap is checked before use because the pointer is decremented after each paint.
            if (nPtr < 0) nPtr = m_shSoles.length - 1;
			m_imSoles.paint (gr, 0, m_shSoles[nPtr] & 0x00FF, m_shSoleCatY + (m_shSoles[nPtr] >> 8));
			nPtr--;
        }
	}

	/**
	 * Only the count is cleared, not the ring index. m_shSoleCatY becomes the sprite top Y of a
	 * cat standing on the given floor line, and soles_put compares against it.
	 */
	static void	soles_reset (short shFloorLine)
	{
        m_shSoleCount = 0;
        m_shSoleCatY = (short)(shFloorLine - GameProcess.m_cat.m_sprite.m_nFrH);
	}

	/**
	 * Records a sole only while the cat stands exactly on the sole line; x is jittered by
	 * Game.random (3) - 1 and the y offset is raised by Game.random (3) + 1.
	 */
	static void soles_put (int nX, int nYOffset)
	{
        if (GameProcess.m_cat.m_sprite.m_nY != m_shSoleCatY) return;

        // randomize position of sole
		nX += (Game.random (3) - 1);
        nYOffset -= (Game.random (3) + 1);

		// The ring advances and wraps, and the count stops at 50, so the oldest entry is
		// overwritten. The entry packs y offset << 8 with x; for example, x 120 and offset 30 give
		// 7800, which decodes as 7800 & 0xFF = 120 and 7800 >> 8 = 30. Only x values 0 to 255
		// survive the OR and mask unchanged.
		if (++m_shLastSole >= m_shSoles.length) m_shLastSole = 0;
		if (m_shSoleCount < m_shSoles.length) m_shSoleCount++;

        // y offset in the high byte, x in the low byte
        m_shSoles[m_shLastSole] = (short)((nYOffset << 8) | nX);
	}

	public void init ()
	{
	}

    /**
     * The index selects a row of m_frSq, so every sequence constant used by a process method must
     * be a valid row for this actor.
     */
    final void setFrameSequence (int nIndex) { m_sprite.setFrameSequence(m_frSq[nIndex]); }

	 /**
	  * Releases the frame sequences and the sprite; the null checks make a second call do nothing.
	  */
	 public void dispose ()
	{
		if (m_frSq != null)
		{
            for (int i = 0; i < m_frSq.length; i++) 
				m_frSq[i] = null;
            
            m_frSq = null;
		}

		if (m_sprite != null)
		{
			m_sprite.dispose ();
			m_sprite = null;
		}
	}

	/**
	 * Clears the masked bits, then writes only the masked bits of the value; for example, state
	 * 0x0401 with setState (CAT_STATE, 8) becomes 0x0408, keeping the right key flag.
	 */
	public void setState (int nMask, int nValue)
	{
		m_nState &= ~nMask;
		m_nState |= (nValue & nMask);
	}

	/**
	 * The key flags are single bits, so callers test the result against 0 rather than against the
	 * flag value.
	 */
	public int getState (int nMask)
	{
		return (m_nState & nMask);
	}

	// for cat state processing
	static final int CAT_FILE						= 0; 
	/**
	 * Row indexes into m_frSq for the land cat; each left sequence equals its right twin plus
	 * CAT_FRSQ_LEFT (8).
	 */
	static final int CAT_FRSQ_SIT					= 0x00; 
	static final int CAT_FRSQ_RUN					= 0x01;
	static final int CAT_FRSQ_JUMP				    = 0x02;
	static final int CAT_FRSQ_HANG				    = 0x03;
	static final int CAT_FRSQ_FALL				    = 0x04;
    static final int CAT_FRSQ_JUMP_DOWN			    = 0x05;
    static final int CAT_FRSQ_FUCK                  = 0x07;
    static final int CAT_FRSQ_LEFT  			    = 0x08;
    static final int CAT_FRSQ_SIT_LEFT  		    = 0x08;
    static final int CAT_FRSQ_RUN_LEFT  		    = 0x09;
	static final int CAT_FRSQ_JUMP_LEFT  	        = 0x0A;
	static final int CAT_FRSQ_HANG_LEFT  	        = 0x0B;
    static final int CAT_FRSQ_FALL_LEFT  	        = 0x0C;
    static final int CAT_FRSQ_JUMP_DOWN_LEFT  	    = 0x0D;
    static final int CAT_FRSQ_FUCK_LEFT             = 0x0F;

    // for movement
    static final int CAT_STATE_KEY                  = 0xFF00;
    static final int CAT_STATE_KEY_LEFT             = 0x0100;
    static final int CAT_STATE_KEY_UP               = 0x0200;
    static final int CAT_STATE_KEY_RIGHT            = 0x0400;
    static final int CAT_STATE_KEY_DOWN             = 0x0800;

    // for motion processing
    static final int CAT_STATE						= 0xFF;
	static final int CAT_STATE_SIT					= 0x00; // on floor 
	static final int CAT_STATE_RUN					= 0x01; // +EVENT CAT_MOVE
	static final int CAT_STATE_JUMP					= 0x02; // lost floor +EVENT CAT_FALL
	static final int CAT_STATE_HANG					= 0x03; // on XY-point by two sticks
	static final int CAT_STATE_FALL					= 0x04; // lost floor +EVENT CAT_FALL
    static final int CAT_STATE_FUCK                 = 0x05;
    static final int CAT_STATE_LEFT					= 0x06; // left value
    static final int CAT_STATE_SIT_LEFT				= 0x06; // on floor 
	static final int CAT_STATE_RUN_LEFT				= 0x07; // +EVENT CAT_MOVE
	static final int CAT_STATE_JUMP_LEFT			= 0x08; // lost floor +EVENT CAT_FALL
	static final int CAT_STATE_HANG_LEFT			= 0x09; // on XY-point by two sticks
    static final int CAT_STATE_FALL_LEFT			= 0x0A; // lost floor +EVENT CAT_FALL
    static final int CAT_STATE_FUCK_LEFT            = 0x0B;

	// for processing cat moving between states
	static final int CAT_MOVE_X				 		= 4;
	static final int CAT_JUMP_X				 		= 4;
	static final int CAT_JUMP_Y				 		= -16;
	static final int CAT_JUMP_FAST_X				= 7;
	static final int CAT_JUMP_FAST_Y				= -13;
	static final int CAT_GRAVITY			 		= 4; 
	static final int CAT_CATCH_JUMP					= -9; // move up on CAT_CATCH_JUMP
	static final int CAT_CATCH_JUMP_DIST			= 7; // not jump but only move up 
    static final int CAT_KICK_VX				    = 8; // X speed when cat is kicked by broom
	static final int CAT_KICK_VY                    = -17; // Y speed when cat is kicked by broom

	// state definitions for monster cat
	static final int MCAT_FILE						= 2;
	/**
	 * The time tables are indexed by GameProcess.m_nComplication and measured in the units of
	 * GameProcess.m_lThisTickCount.
	 */
	static final int MCAT_V			  	   		    = 7;
	static final int [] MCAT_SIT_TIME		        = {2000,1000,300};
	static final int [] MCAT_MAX_RUN_TIME           = {6000,4000,2000};
	static final int MCAT_STATE_SIT			  	    = 0;
	static final int MCAT_STATE_RUN					= 1;
    static final int MCAT_STATE_HIT                 = 2;
    static final int MCAT_STATE_LEFT                = 3;
    static final int MCAT_STATE_SIT_LEFT		  	= 3;
    static final int MCAT_STATE_RUN_LEFT			= 4;
    static final int MCAT_STATE_HIT_LEFT			= 5;
	static final int MCAT_FRSQ_SIT				    = 0;
	static final int MCAT_FRSQ_RUN				    = 1;
	static final int MCAT_FRSQ_HIT			  	    = 2;	// not used now
    static final int MCAT_FRSQ_LEFT                 = 3;
	static final int MCAT_FRSQ_SIT_LEFT			    = 3;
	static final int MCAT_FRSQ_RUN_LEFT			    = 4;
    static final int MCAT_FRSQ_HIT_LEFT			    = 5; // not used now

	// state for swimming cat
	static final int SWCAT_FILE				  	    = 1;
	/**
	 * Left states and sequences are their right twins plus 4; the swim process handles only TOP
	 * and SWIM.
	 */
	static final int SWCAT_STATE_TOP			    = 0;
	static final int SWCAT_STATE_DIE			    = 1;
	static final int SWCAT_STATE_ELSHOCK            = 2;
	static final int SWCAT_STATE_SWIM 		        = 3;
	static final int SWCAT_STATE_LEFT			    = 4;
	static final int SWCAT_STATE_TOP_LEFT		    = 4;
	static final int SWCAT_STATE_DIE_LEFT		    = 5;
	static final int SWCAT_STATE_ELSHOCK_LEFT       = 6;
	static final int SWCAT_STATE_SWIM_LEFT	        = 7;
	static final int SWCAT_FRSQ_TOP				    = 0;
	static final int SWCAT_FRSQ_DIE				    = 1;
	static final int SWCAT_FRSQ_ELSHOCK			    = 2;
	static final int SWCAT_FRSQ_SWIM			    = 3;
	static final int SWCAT_FRSQ_LEFT			    = 4;
	static final int SWCAT_FRSQ_TOP_LEFT		    = 4;
	static final int SWCAT_FRSQ_DIE_LEFT		    = 5;
	static final int SWCAT_FRSQ_ELSHOCK_LEFT	    = 6;
	static final int SWCAT_FRSQ_SWIM_LEFT	 	    = 7;
    static final int SWCAT_VX				   	    = 3;
    static final int SWCAT_VY				   	    = 3;

	// states and events for fish
	static final int FISH_FILE						= 4;
	/**
	 * FISH_STATE_UNDEFINED forces the first velocity choice in fish_process.
	 */
	static final int FISH_STATE_UNDEFINED           = -1;
	static final int FISH_STATE_SWIM      		    = 0;
	static final int FISH_STATE_SWIM_LEFT     	    = 1;
	static final int FISH_FRSQ_SWIM				    = 0;
	static final int FISH_FRSQ_SWIM_LEFT		    = 1;
	static final int [] FISH_VX				        = {1,2,3};
	static final int [] FISH_VY                     = {1,1,2};
	static final int FISH_PROBABILITY  			    = 10;
    static final int FISH_REFRESH                   = 100;
	static final int FISH_FLOOR                     = 20;
	
	// status for soles
    static final int SOLES_FILE                     = 3;

	// states and events for flying broom
	static final int BROOM_FILE						= 7;
	/**
	 * Left broom states and sequences are their right twins plus 3, and fly steering compares
	 * against BROOM_STATE_LEFT to find the facing.
	 */
	static final int BROOM_FRSQ_FLY				    = 0;
	static final int BROOM_FRSQ_SWEEP		  	    = 1;
	static final int BROOM_FRSQ_KICK			    = 2;
	static final int BROOM_FRSQ_LEFT 			    = 3;
	static final int BROOM_FRSQ_FLY_LEFT		    = 3;
	static final int BROOM_FRSQ_SWEEP_LEFT		    = 4;
	static final int BROOM_FRSQ_KICK_LEFT		    = 5;
	static final int BROOM_STATE_FLY 				= 0;
	static final int BROOM_STATE_SWEEP				= 1;
	static final int BROOM_STATE_KICK				= 2;
	static final int BROOM_STATE_LEFT	 			= 3;
	static final int BROOM_STATE_FLY_LEFT			= 3;
	static final int BROOM_STATE_SWEEP_LEFT			= 4;
	static final int BROOM_STATE_KICK_LEFT			= 5;
	static final int BROOM_MOVE_FLY					= 2;
    static final int BROOM_MOVE_SWEEP               = 2;
    static final int BROOM_KICK_MOVE			    = 4;
	static final int BROOM_KICK_FRAME				= 1;
	
	// return values of collision function 
	static final int COLLIDE_NONE                   = 0;
    static final int COLLIDE_FLOOR                  = 1;
    static final int COLLIDE_CATCH                  = 2;
	
	// common values
	static final int TRUE							= -1;
	static final int FALSE						    = 0;

	// fields which are using to change states
	public static int		m_nCurrentStateMask;
	public static int		m_nCurrentLeftState;
    public static int		m_nCurrentLeftFrSq;

	int 					m_nWidth;
	int 					m_nHeight;
	int[][]					m_frSq;
	/**
	 * For the cats, m_nState packs key flags and a motion byte; the other actors store a plain
	 * state number.
	 */
	int 					m_nState;
	public Sprite			m_sprite;
	/**
	 * No processing happens before this tick count, even after the frame time has come.
	 */
	long					m_lSpawnTime;
	int						m_nVy;
	int						m_nVx;
	/**
	 * Used by the monster cat as the end of its current sit or run.
	 */
	long					m_lChangeStateTime;
	long					m_lNextFrameTime;
	int						m_nRefresh;

	/**
	 * Ring buffer of 50 packed sole positions; m_shLastSole indexes the newest entry and
	 * m_shSoleCount is how many entries are valid.
	 */
	static short []			m_shSoles               = new short [50];
    static short            m_shLastSole            = 0;
    static short            m_shSoleCount           = 0;
    static Image 			m_imSoles;
    static short            m_shSoleCatY;
}
