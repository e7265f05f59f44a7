/*
 * Holds how a screen was reached: a transition direction, an integer result status and the
 * caller's class, all set once in the constructor and read through getters.
 */
package jp.co.dradelor.gweb.common.data;

import android.app.Activity;

import java.io.Serializable;

public class DataCalledCondition implements Serializable {

	private static final long	serialVersionUID	= 5791288145414714749L;

	public enum TransitionDirection
	{
		Forward,
		Previous
	}

	private TransitionDirection direction;

	public TransitionDirection getDirection() {
		return direction;
	}

	private int resultStatus;

	public int getResultStatus() {
		return resultStatus;
	}

	private Class<?> callerClass;

	public String getCallerClassName() {
		return callerClass.getName();
	}

	public Class<?> getCallerClass()
	{
		return this.callerClass;
	}

	/**
	 * Compares class names rather than Class objects, so two classes with the same fully qualified
	 * name count as the same caller.
	 */
	public boolean isCallerClass(Class<?> pClass)
	{
		String caller = this.callerClass.getName();
		String target = pClass.getName();

		return caller.equals(target);
	}

	/**
	 * The defaults are the forward direction, status 1, and Activity as the caller.
	 */
	public DataCalledCondition()
	{
		this(TransitionDirection.Forward, 1, Activity.class);
	}

	public DataCalledCondition(TransitionDirection pDirection, int pResultStatus, Class<?> pClass)
	{
		this.direction = pDirection;
		this.resultStatus = pResultStatus;
		this.callerClass = pClass;
	}
}
