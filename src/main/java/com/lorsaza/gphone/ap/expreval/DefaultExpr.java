/*
 * Adds nothing to BaseExpr; ExprEvaluator inherits its parser through it.
 */
package com.lorsaza.gphone.ap.expreval;

public class DefaultExpr extends BaseExpr {}
