package a3dPLAYER;

import a3dAPI.a3dUTIL;

class InterpolatorNode extends aNode {

	/**
	 * Specifies rotation values interpolator node.
	 */
	protected final static int ROTATION = 0;
	/**
	 * Specifies position values interpolator node.
	 */
	protected final static int TRANSLATION = 1;
	/**
	 * Specifies unitary-valued interpolator node.
	 */
	protected final static int SCALAR = 2;
	/**
	 * Specifies scale values interpolator node.
	 */
	protected final static int SCALE = 3;
	/**
	 * Specifies weight values interpolator node.
	 */
	protected final static int WEIGHTS = 4;

	private int mode;

	private int[] intBuffer=  new int[1];
	private int[] countBuffer=  new int[1];
	private float[] floatBuffer=  new float[1];

	protected aField intField= new aField(this,decode3(""),
			aField.INT,intBuffer);

	protected aField countField= new aField(this,decode3(""),
			aField.INT,countBuffer);

	/* The time for the node, which determines how to lookup into the array
	 * of key values.
	 */
	protected aField timeField= new aField(this,decode3(""),
			aField.FLOAT,floatBuffer);

	/* Output, key times and key values. The output field is replaced
	 * according to the mode in the constructor.
	 */
	protected aField outputField= new aField(this,decode3(""),
			aField.AFLOAT,null);
	protected aField keyTimesField= new aField(this,decode3(""),
			aField.AFLOAT,null);
	protected aField keyValuesField= new aField(this,decode3(""),
			aField.AFLOAT,null);

	/* Temporary buffers. */
	private float[] startQuat= new float[4];
	private float[] endQuat= new float[4];

	/**
	 * Creates an <code>InterpolatorNode</code> of a specific <i>type</i>.
	 *
	 * @param type a <code>ROTATION</code>,
	 * <code>TRANSLATION</code>, <code>SCALAR</code>,
	 * <code>SCALE</code>, or <code>WEIGHTS</code>.
	 */
	InterpolatorNode(int type){
		super(decode3(""));
		this.mode=type;
		switch (mode) {
		case ROTATION:
			this.type= decode3("");
			outputField= new aField(this,decode3(""),
					aField.FLOAT4, null);
			break;
		case TRANSLATION:
			this.type= decode3("");
			outputField= new aField(this,decode3(""),
					aField.FLOAT3, null);
			break;
		case SCALAR:
			this.type= decode3("");
			outputField= new aField(this,decode3(""),
					aField.FLOAT,null);
			break;
		case SCALE:
			this.type= decode3("");
			outputField= new aField(this,decode3(""),
					aField.FLOAT3, null);
			break;
		case WEIGHTS:
			this.type= decode3("");
			outputField= new aField(this,decode3(""),
					aField.AFLOAT,null);
			break;
		}
	}

	/*
	 * When the time field changes, interpolates according to the mode and
	 * then notifies the output field.
	 */
	protected void onFieldChanged(aField field){
		if(field==timeField){

			switch (mode) {
			case SCALE:
			case TRANSLATION:
				interpolateVector();
				break;
			case ROTATION:
				interpolateRotation();
				break;
			case SCALAR:
				interpolateScalar();
				break;
			case WEIGHTS:
				interpolateWeights();
				break;
			}
			outputField.copyValues(null);
		}
	}

	int valuesPerKey;

	/**
	 * Finds the key frame for the current time. If the time lies at or
	 * outside the first or last key time, the boundary key value is copied
	 * to the output and <code>false</code> is returned; otherwise
	 * <code>keyIndex</code> and <code>keyFraction</code> are set and
	 * <code>true</code> is returned.
	 */
	private boolean findKeyFrame(){

		/* Get time. */
		float time = timeField.floats[0];

		/* Get key time and key value buffers. */
		float[] keyTimes = keyTimesField.floats;
		float[] keyValues = keyValuesField.floats;
		valuesPerKey = keyValues.length / keyTimes.length;
		if (outputField.floats == null){
			outputField.floats= new float[valuesPerKey];
		}
		float[] outputValues = outputField.floats;

		int lastIndex = keyTimes.length-1;
		if(time<=keyTimes[0]){
			/* Time is before or at the first key: the first key value is on the
			   output. */
			System.arraycopy(keyValues,0,outputValues,0,valuesPerKey);
			return false;
		}
		else if(time>=keyTimes[lastIndex]){
			/* Time is after the last keyTime: the last key value is on the
			   output. */
			System.arraycopy(keyValues,keyValues.length-valuesPerKey,
					outputValues,0,valuesPerKey);
			return false;
		}
		/* Time falls between two successive keyTimes: the outputs of the next
		   and the last key frames are used. */

		// Binary search for correct key.
		keyIndex=findKeyIndex(time,keyTimes);

		// Get the fraction for this frame period.
		keyFraction= (time-keyTimes[keyIndex])
		/(keyTimes[keyIndex+1]-keyTimes[keyIndex]);

		// Success.
		return true;
	}

	int keyIndex;
	float keyFraction;

	private int findKeyIndex(float time,float[] keyTimes){
		int low=0,high=keyTimes.length-1;
		while(low+1<high){
			int mid= (low+high)>>1;
			if(time<keyTimes[mid]) high=mid;
			else if (time>keyTimes[mid]) low=mid;
			else return mid;
		}
		return low;
	}

	/*
	 * Helper method for linearly interpolating a float value.
	 */
	private float lerp(float firstFloat, float secondFloat, float fraction) {
		return(firstFloat + (secondFloat - firstFloat) * fraction);
	}

	/*
	 * Interpolates three-component values and assigns the results to the
	 * outputField field.
	 */
	private void interpolateVector(){

		if(!findKeyFrame()) return;

		int baseIndex=keyIndex*3;

		float[] keyValues=keyValuesField.floats;
		float[] outputValues=outputField.floats;

		outputValues[0]=lerp(keyValues[baseIndex],
				keyValues[baseIndex+3],keyFraction);
		outputValues[1]=lerp(keyValues[baseIndex+1],
				keyValues[baseIndex+4],keyFraction);
		outputValues[2]=lerp(keyValues[baseIndex+2],
				keyValues[baseIndex+5],keyFraction);
	}

	/*
	 * Interpolates a single value and assigns the result to the
	 * outputField field.
	 */
	private void interpolateScalar(){
		if (findKeyFrame()) {
			float[] keyValues= keyValuesField.floats;
			outputField.floats[0]= lerp(keyValues[keyIndex],
					keyValues[keyIndex+1],
					keyFraction);
		}
	}

	/*
	 * Interpolates valuesPerKey weight values and assigns the results to the
	 * outputField field.
	 */
	private void interpolateWeights(){

		if(!findKeyFrame()) return;

		// Interpolate N (valuesPerKey) weight values between this key frame and
		// the next.
		float[] keyValues=keyValuesField.floats;
		int baseIndex=keyIndex*valuesPerKey;
		int nextBaseIndex=baseIndex+valuesPerKey;
		float[] outputValues=outputField.floats;
		for(int i=0;i<valuesPerKey;i++){
			outputValues[i]=lerp(keyValues[baseIndex+i],
					keyValues[nextBaseIndex+i],keyFraction);
		}
	}

	/*
	 * Interpolates angle-axis rotations through quaternions and assigns the
	 * result to the outputField field.
	 */
	private void interpolateRotation(){
		if (findKeyFrame()) {
			int baseIndex=keyIndex<<2;
			float[] keyValues=keyValuesField.floats;
			startQuat[0]=keyValues[baseIndex];
			startQuat[1]=keyValues[baseIndex+1];
			startQuat[2]=keyValues[baseIndex+2];
			startQuat[3]=keyValues[baseIndex+3];
			endQuat[0]=keyValues[baseIndex+4];
			endQuat[1]=keyValues[baseIndex+5];
			endQuat[2]=keyValues[baseIndex+6];
			endQuat[3]=keyValues[baseIndex+7];
			a3dUTIL.angleAxisToQuat(startQuat,startQuat);
			a3dUTIL.angleAxisToQuat(endQuat,endQuat);
			a3dUTIL.slerp(startQuat,endQuat,keyFraction,startQuat);
			a3dUTIL.quatToAngleAxis(startQuat,outputField.floats);
		}
	}
	
	private static String decode3(String s){
		char[] chars=s.toCharArray();
		int i=0,j=chars.length;
		for(;i<j;i++){
			chars[i]^=(char)(i%5==0?12:i%5==1?114:i%5==2?40:i%5==3?72:34);
		}
		return new String(chars);
	}

}
