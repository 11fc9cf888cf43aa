/*
 * Defines the unchecked exception a tree walk throws; it adds no fields or message of its own.
 */
package jp.gr.java_conf.yamato.utils.node;

/**
 * Thrown when a walk over a tree fails. It is unchecked, because NodeVisitor.visit and
 * TreeNode.accept declare nothing; callers that can recover catch it.
 */
public class VisitorException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
