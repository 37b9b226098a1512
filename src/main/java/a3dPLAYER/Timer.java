/*
 * Time source node that turns scene time into a fraction over period. onInitialize flags the first
 * update and registers the node with the scene for tracking. Each onUpdate then reads
 * scene.actualTime and, while running is true, advances fraction, sets loopStart on each new
 * cycle, and stops on expiry or at endTime. onFieldChanged reacts to playing, startTime and
 * endTime: a new startTime starts a stopped timer, and clearing playing stops it.
 */
package a3dPLAYER;

class Timer extends aNode
{
    protected aField startTime, endTime, loop, period, playing, loopStart, fraction, running, lastTick;
    private double[] startTimeData = new double[ 1 ];
    private double[] endTimeData = new double[ 1 ];
    private boolean[] loopData = new boolean[ 1 ];
    private double[] periodData = { 1 };
    private boolean[] playingData = { true };
    private double[] loopStartData = new double[ 1 ];
    private float[] fractionData = new float[ 1 ];
    private boolean[] runningData = new boolean[ 1 ];
    private double[] lastTickData = new double[ 1 ];
    /**
     * started is true only between onInitialize and the first onUpdate. lastLoop holds the last
     * cycle index seen and is reset to 0 when startTime starts the timer.
     */
    private boolean started;
    private double currentTime, lastLoop;


    protected void onInitialize()
    {
        started = true;
        scene.trackNode( this );
    }


    Timer( )
    {
        super( decrypt( "" ) );

        startTime = new aField( this, decrypt( "" ), aField.DOUBLE, startTimeData );
        endTime = new aField( this, decrypt( "" ), aField.DOUBLE, endTimeData );
        loop = new aField( this, decrypt( "" ), aField.BOOL, loopData );
        period = new aField( this, decrypt( "" ), aField.DOUBLE, periodData );
        playing = new aField( this, decrypt( "" ), aField.BOOL, playingData );
        loopStart = new aField( this, decrypt( "" ), aField.DOUBLE, loopStartData );
        fraction = new aField( this, decrypt( "" ), aField.FLOAT, fractionData );
        running = new aField( this, decrypt( "" ), aField.BOOL, runningData );
        lastTick = new aField( this, decrypt( "" ), aField.DOUBLE, lastTickData );
    }


    protected void onUpdate()
    {
        currentTime = scene.actualTime;
    
        // On the first update only, a looping timer takes the current scene time as its start.
        if( started )
        {
            if( loop.bools[ 0 ] )
                startTime.setDOUBLE( currentTime );

            started = false;
        }

        if( running.bools[ 0 ] )
        {
            // Elapsed time since start. A start still in the future leaves every output untouched
            // for this tick.
            double nTime = currentTime - startTime.doubles[ 0 ];
            if( nTime < 0 )
                return;

            lastTick.setDOUBLE( currentTime );

            // timer expired
            if( ( nTime > period.doubles[ 0 ] ) && !loop.bools[ 0 ] && ( Math.floor( nTime / period.doubles[ 0 ] ) > lastLoop ) )
            {
                // A non-looping timer ends once elapsed time exceeds one period and the cycle
                // index passes lastLoop. With period 2 and elapsed 2.5, floor(1.25) = 1 > 0, so
                // fraction is pinned to 1.
                fraction.setFLOAT( 1 );
                running.setBOOL( false );
            }
            else
            if( endTime.doubles[ 0 ] > startTime.doubles[ 0 ] && endTime.doubles[ 0 ] <= currentTime )
            {
                // An endTime later than startTime that has been reached stops the timer without
                // changing fraction.
                running.setBOOL( false );
            }
            else
            if( loop.bools[ 0 ] )
            {
                // Cycle index: with period 2 and elapsed 5.0, lTime is 2. The remainder 1.0 gives
                // fraction 0.5, and loopStart is set only when the index grows past lastLoop.
                double lTime = Math.floor( nTime / period.doubles[ 0 ] );

                // new loop triggered? send loopStart set event
                if( lTime > lastLoop )
                    loopStart.setDOUBLE( currentTime );

                lastLoop = lTime;
                nTime = nTime % period.doubles[ 0 ];
                fraction.setFLOAT( ( float )( nTime / period.doubles[ 0 ] ) );
            }
            else
            if( Math.floor( nTime / period.doubles[ 0 ] ) == lastLoop )
            {
                // A non-looping timer updates fraction only while its cycle index equals lastLoop.
                // With lastLoop 0 and period 2, elapsed 0.5 gives fraction 0.25.
                nTime = nTime % period.doubles[ 0 ];
                fraction.setFLOAT( ( float )( nTime / period.doubles[ 0 ] ) );
            }
        }
    }


    protected void onFieldChanged( aField _f )
    {
        // Read first so the endTime test below compares against the current scene time.
        currentTime = scene.actualTime;
        
        if( _f == playing )
        {
            if( playing.bools[ 0 ] )
            {
                if( loop.bools[ 0 ] )
                    startTime.setDOUBLE( currentTime );
            }
            else
            {
                running.setBOOL( false );
            }
        }
        else
        if( _f == startTime )
        {
            // While running, only the stored start changes and lastLoop is not reset.
            if( running.bools[ 0 ] )
                return;

            lastLoop = 0;
            running.setBOOL( true );
        }
        else
        if( _f == endTime )
        {
            // Same end test as in onUpdate, applied at once so an endTime already past stops the
            // timer without waiting for a tick.
            if( _f.doubles[ 0 ] > startTime.doubles[ 0 ] && _f.doubles[ 0 ] <= currentTime )
                running.setBOOL( false );
        }
    }
	
	
	/**
	 * Each character is XORed with one of five constants chosen by index modulo 5.
	 */
	private static String decrypt( String s )
	{
		char[] data = s.toCharArray( );
		int i = 0;

		for( i = 0; i < data.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:
					data[ i ] ^= ( char )0x28;
					break;
				case 1:
					data[ i ] ^= ( char )0x7D;
					break;
				case 2:
					data[ i ] ^= ( char )0x2E;
					break;
				case 3:
					data[ i ] ^= ( char )0x70;
					break;
				default:
					data[ i ] ^= ( char )0x77;
			}
		}
		
		return new String( data );
	}
}
