/*
 * Query functions, each pairing an operator string with a flag that decides which val overload may
 * supply its arguments. Flag 2 takes one Number, flag 3 takes two Numbers and flag 4 takes an
 * NType; flag 1 accepts none. Each val checks the flag, stores its argument on the constant itself
 * and returns the constant for chaining.
 */
package tech.ixnolio.eql;

public enum Fn {

    abs("$abs",1), //返回一个数字的绝对值。
    ceiling("$ceiling",1), //大于或等于该数字的最小整数。 返回一个数字的上限
    floor("$floor",1), //小于或等于该数字的最大整数。 返回一个数字的下限。
    mod("$mod",1), //除法后的余数。将第一个数字表达式除以第二个。
    add("$add",2), //将数字和日期加在一起。如果其中一个表达式是日期，则$add会将其他表达式视为毫秒，并将它们加到日期中。其他表达式必须计算为数字。
    subtract("$subtract",2), //返回两个数字或两个日期之间的差值。
    multiply("$multiply",2), //乘以数字。
    divide("$divide",2), //将一个数字除以另一个数字。
    substr("$substr",3), //返回字符串从指定起始位置开始的子串。
    strlen("$strlen",2), //字符串中的UTF-8码点数。
    lower("$lower",1), //将字符串更改为小写。
    upper("$upper",1), //将字符串转为大写。
    ltrim("$ltrim",1), //删除左侧该chars字符所有的空白（若有指定）。
    rtrim("$rtrim",1), //删除右侧该chars字符所有的空白（若有指定）。
    trim("$trim",1), //删除两侧该chars字符所有的空白（若有指定）。
    cast("$cast",4), //把这个表达式转换为一个target类型。
    size("$size",1), //计算数组的大小。
    type("$type",1), //返回$$CURRENT文档/文档投影，或单个JSON数据类型的名称。
    slice("$slice",3); //返回数组的子集。

    public final String op;
    public final int flag;
    /**
     * These argument fields live on the enum singleton, so every use of a constant shares the
     * values last set by val, and a later call overwrites them.
     */
    Number ov;
    Number s1;
    Number s2;
    NType nvt;

    private Fn(String op,int flag){
        this.op = op;this.flag = flag;
    }

    /**
     * Example: add.val(5) stores 5 in ov, while abs.val(5) or mod.val(5) throws because their flag
     * is 1.
     */
    public Fn val(Number ov){
        if(flag != 2){
            throw new RuntimeException("本方法仅支持add、subtract、multiply、divide、strlen类型调用");
        }
        this.ov = ov;
        return this;
    }

    public Fn val(NType ov){
        if(flag != 4){
            throw new RuntimeException("本方法仅支持cast类型调用");
        }
        this.nvt = ov;
        return this;
    }

    /**
     * Both numbers are stored together, so substr and slice always carry a pair.
     */
    public Fn val(Number s1,Number s2){
        if(flag != 3){
            throw new RuntimeException("本方法仅支持substr、slice类型调用");
        }
        this.s1 = s1;this.s2 = s2;
        return this;
    }

}
