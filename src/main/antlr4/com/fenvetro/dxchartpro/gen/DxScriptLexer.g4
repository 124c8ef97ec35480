// Tokens of dxScript as the preprocessor reads them (AntlrSourceProcessor and its subclasses).
lexer grammar DxScriptLexer;

MODULE : 'module' ;
IMPORT : 'import' ;
FUN    : 'fun' ;
DEF    : 'def' ;
INPUT  : 'input' ;
IF     : 'if' ;
ELSE   : 'else' ;
OUT    : 'out' ;
TRUE   : 'true' ;
FALSE  : 'false' ;

ARROW  : '->' ;
EQ     : '==' ;
NEQ    : '!=' ;
LE     : '<=' ;
GE     : '>=' ;
LT     : '<' ;
GT     : '>' ;
AND    : '&&' ;
OR     : '||' ;
NOT    : '!' ;
ASSIGN : '=' ;
PLUS   : '+' ;
MINUS  : '-' ;
MUL    : '*' ;
DIV    : '/' ;
MOD    : '%' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACK : '[' ;
RBRACK : ']' ;
LBRACE : '{' ;
RBRACE : '}' ;
COMMA  : ',' ;
DOT    : '.' ;
COLON  : ':' ;
SEMI   : ';' ;

// A '$' name is a variable kept between bars; the preprocessor rewrites its reads and writes.
ID     : '$'? [a-zA-Z_] [a-zA-Z_0-9]* ;
NUMBER : ( [0-9]+ ( '.' [0-9]* )? | '.' [0-9]+ ) ( [eE] [+-]? [0-9]+ )? ;
STRING : '"' ( ~["\\\r\n] | '\\' . )* '"' ;

LINE_COMMENT  : '//' ~[\r\n]* -> channel(HIDDEN) ;
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN) ;
WS            : [ \t\r\n\f]+ -> channel(HIDDEN) ;
