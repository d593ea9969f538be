package com.synovo.framework.iface;

/**
 * This is the only method, so a validator can be written as a lambda.
 */
public interface Validator<T,A>
{
    /**
     * @param whatView 要验证的view
     * @param whatViewString 可获取验证view自带字段，用于获取view中的文本
     * @return String 验证结果信息 如果返回结果不为Null，则视为验证不通过
     */
    String validate(T whatView,A whatViewString);

}
