/**
 * 所有生成token的类型，包含SIGN和WORD类型的所有单个符号的描述和所有关键词等
 */
public class TokenKind
{
	// 类型描述

	/** if关键字 */
	static final byte	KIND_IF				= 0;

	/** try关键字 */
	static final byte	KIND_TRY			= 1;

	/** 等于符号 */
	static final byte	KIND_EQUALS			= 2;

	/** for 关键字 */
	static final byte	KIND_FOR			= 3;

	/** 大括号符号 */
	static final byte	KIND_BRACE			= 4;

	/** null关键字 */
	static final byte	KIND_NULL			= 5;

	/** 括号符号 */
	static final byte	KIND_PAREN			= 6;

	/** new关键字 */
	static final byte	KIND_NEW			= 7;

	/** 中括号符号 */
	static final byte	KIND_BRACKET		= 8;

	/** char关键字 */
	static final byte	KIND_CHAR			= 9;

	/** void 关键字 */
	static final byte	KIND_VOID			= 10;

	/** 逗号 */
	static final byte	KIND_COMMA			= 11;

	/** byte关键字 */
	static final byte	KIND_BYTE			= 12;

	/** ; */
	static final byte	KIND_SEMICOLON		= 13;

	/** ++ */
	static final byte	KIND_INCREMENT		= 14;

	/** 冒号 */
	static final byte	KIND_COLON			= 15;

	/** int 关键字 */
	static final byte	KIND_INT			= 16;

	/** 加减乘除等符号 */
	static final byte	KIND_ARITHMETIC		= 17;

	/** # */
	static final byte	KIND_HASH			= 18;

	/** else */
	static final byte	KIND_ELSE			= 19;

	/** goto */
	static final byte	KIND_GOTO			= 20;

	/** 使用&& || > >= < <=以及比较的取非 */
	static final byte	KIND_COMPARE		= 21;

	/** 函数的返回 return */
	static final byte	KIND_RETURN			= 22;

	/** break */
	static final byte	KIND_BREAK			= 23;

	/** case */
	static final byte	KIND_CASE			= 24;

	/** do */
	static final byte	KIND_DO				= 25;

	/**
	 * Kinds are byte codes from 0 to 31 and each one is unique. New kinds must not reuse a value.
	 */
	static final byte	KIND_GETKEY			= 26;

	/** PAlayer 常量 */
	static final byte	KIND_PLAYER			= 27;

	/** final 常量 */
	static final byte	KIND_FINAL			= 28;

	/** . 点操作符 */
	static final byte	KIND_DOT			= 29;

	/** 标识符 */
	static final byte	KIND_IDENTIFIER		= 30;

	/** long */
	static final byte	KIND_LONG			= 31;
}
