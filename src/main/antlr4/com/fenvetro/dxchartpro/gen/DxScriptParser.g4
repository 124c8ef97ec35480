// Statements and expressions of dxScript, enough for the preprocessor to find unassigned
// expressions and the reads and writes of '$' variables.
parser grammar DxScriptParser;

options { tokenVocab = DxScriptLexer; }

scriptFile : SEMI* ( module SEMI* )? ( importing SEMI* )* stmts EOF ;

exprFile : expr EOF ;

module : MODULE name ( DOT name )* ;

importing : IMPORT name ( DOT name )* ;

stmt
    : FUN name recType ( COLON type )? ( ASSIGN expr | block )                  # Fun
    | kind=( DEF | INPUT ) name ASSIGN expr                                     # StmtDefine
    | IF LPAREN expr RPAREN block ifElseIfStmt* ifElseStmt?                     # StmtIf
    | name ASSIGN expr                                                          # StmtAssign
    | expr                                                                      # StmtUnassignedExpr
    ;

ifElseStmt : ELSE block ;

ifElseIfStmt : ELSE IF LPAREN expr RPAREN block ;

block : LBRACE stmts RBRACE ;

stmts : ( stmt SEMI* )* ;

type
    : name ( DOT name )*                                                        # TypeNamed
    | LPAREN ( type ( COMMA type )* )? RPAREN ARROW type                        # TypeFunc
    ;

recType : LPAREN ( recField ( COMMA recField )* )? RPAREN ;

recField : name ( COLON type )? ;

expr
    : prim                                                                      # ExprPrim
    | op=( MINUS | PLUS | NOT ) expr                                            # ExprUnaryOp
    | ifExpr                                                                    # ExprIf
    | expr op=( MUL | DIV | MOD ) expr                                          # ExprOpMulti
    | expr op=( PLUS | MINUS ) expr                                             # ExprOpAddi
    | expr op=( LT | GT | LE | GE ) expr                                        # ExprOpRel
    | expr op=( EQ | NEQ ) expr                                                 # ExprOpEq
    | expr op=AND expr                                                          # ExprOpAnd
    | expr op=OR expr                                                           # ExprOpOr
    ;

ifExpr : IF LPAREN expr RPAREN expr ELSE expr ;

prim
    : ( literBool | literNum | literStr )                                       # ExprLit
    | name                                                                      # ExprSpec
    | OUT                                                                       # ExprOut
    | LPAREN expr RPAREN                                                        # ExprParen
    | LBRACK ( expr ( COMMA expr )* )? RBRACK                                   # ExprArr
    | prim LPAREN args? RPAREN                                                  # ExprCall
    | prim DOT name                                                             # ExprDot
    | prim LBRACK expr RBRACK                                                   # ExprShift
    ;

args : arg ( COMMA arg )* ;

arg : ( name ASSIGN )? expr ;

name : ID ;

literBool : bool ;

literNum : num ;

literStr : str ;

bool : TRUE | FALSE ;

num : NUMBER ;

str : STRING ;
