package com.fenvetro.dxchartpro.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link DxScriptParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface DxScriptParserVisitor<T> extends ParseTreeVisitor<T> {
    /**
     * Visit a parse tree produced by {@link DxScriptParser#scriptFile}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitScriptFile(DxScriptParser.ScriptFileContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#exprFile}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprFile(DxScriptParser.ExprFileContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#module}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitModule(DxScriptParser.ModuleContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#importing}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitImporting(DxScriptParser.ImportingContext ctx);
    /**
     * Visit a parse tree produced by the {@code Fun}
     * labeled alternative in {@link DxScriptParser#stmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitFun(DxScriptParser.FunContext ctx);
    /**
     * Visit a parse tree produced by the {@code StmtDefine}
     * labeled alternative in {@link DxScriptParser#stmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStmtDefine(DxScriptParser.StmtDefineContext ctx);
    /**
     * Visit a parse tree produced by the {@code StmtIf}
     * labeled alternative in {@link DxScriptParser#stmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStmtIf(DxScriptParser.StmtIfContext ctx);
    /**
     * Visit a parse tree produced by the {@code StmtAssign}
     * labeled alternative in {@link DxScriptParser#stmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStmtAssign(DxScriptParser.StmtAssignContext ctx);
    /**
     * Visit a parse tree produced by the {@code StmtUnassignedExpr}
     * labeled alternative in {@link DxScriptParser#stmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStmtUnassignedExpr(DxScriptParser.StmtUnassignedExprContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#ifElseStmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIfElseStmt(DxScriptParser.IfElseStmtContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#ifElseIfStmt}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIfElseIfStmt(DxScriptParser.IfElseIfStmtContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#block}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitBlock(DxScriptParser.BlockContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#stmts}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStmts(DxScriptParser.StmtsContext ctx);
    /**
     * Visit a parse tree produced by the {@code TypeNamed}
     * labeled alternative in {@link DxScriptParser#type}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitTypeNamed(DxScriptParser.TypeNamedContext ctx);
    /**
     * Visit a parse tree produced by the {@code TypeFunc}
     * labeled alternative in {@link DxScriptParser#type}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitTypeFunc(DxScriptParser.TypeFuncContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#recType}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitRecType(DxScriptParser.RecTypeContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#recField}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitRecField(DxScriptParser.RecFieldContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprUnaryOp}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprUnaryOp(DxScriptParser.ExprUnaryOpContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprPrim}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprPrim(DxScriptParser.ExprPrimContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpMulti}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpMulti(DxScriptParser.ExprOpMultiContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpEq}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpEq(DxScriptParser.ExprOpEqContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprIf}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprIf(DxScriptParser.ExprIfContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpRel}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpRel(DxScriptParser.ExprOpRelContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpOr}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpOr(DxScriptParser.ExprOpOrContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpAddi}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpAddi(DxScriptParser.ExprOpAddiContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOpAnd}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOpAnd(DxScriptParser.ExprOpAndContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#ifExpr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitIfExpr(DxScriptParser.IfExprContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprLit}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprLit(DxScriptParser.ExprLitContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprCall}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprCall(DxScriptParser.ExprCallContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprParen}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprParen(DxScriptParser.ExprParenContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprDot}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprDot(DxScriptParser.ExprDotContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprSpec}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprSpec(DxScriptParser.ExprSpecContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprOut}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprOut(DxScriptParser.ExprOutContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprArr}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprArr(DxScriptParser.ExprArrContext ctx);
    /**
     * Visit a parse tree produced by the {@code ExprShift}
     * labeled alternative in {@link DxScriptParser#expr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExprShift(DxScriptParser.ExprShiftContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#args}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitArgs(DxScriptParser.ArgsContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#arg}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitArg(DxScriptParser.ArgContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#name}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitName(DxScriptParser.NameContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#literBool}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitLiterBool(DxScriptParser.LiterBoolContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#literNum}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitLiterNum(DxScriptParser.LiterNumContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#literStr}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitLiterStr(DxScriptParser.LiterStrContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#bool}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitBool(DxScriptParser.BoolContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#num}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNum(DxScriptParser.NumContext ctx);
    /**
     * Visit a parse tree produced by {@link DxScriptParser#str}.
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitStr(DxScriptParser.StrContext ctx);
}
