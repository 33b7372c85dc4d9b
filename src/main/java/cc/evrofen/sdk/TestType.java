/*
 * Registers a named test type with the native engine and keeps the two callbacks that back it: one
 * turns JSON arguments into a case object, the other runs a TestCase with a case object.
 * createCase and execCase only forward to those callbacks. They are marked @Keep so code shrinking
 * leaves them in place.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/* 测试类型的具体类描述 */
public final class TestType {
    public final native long createTestType(long engineHandle, String name);

    public final Sdk sdk;

    /* 测试具体用例的创建方法 */
    public final Function1<JSONObject, Object> caseFactory;

    /* 测试具体用例的执行方法 */
    public final Function2<TestCase, Object, Unit> caseExecutor;

    /**
     * 创建测试类型
     *
     * @param sdk Sdk指针
     * @param name 测试类型名称
     * @param caseFactory 测试用例的创建函数，arg为解析json的内容
     * @param caseExecutor 执行函数
     */
    public TestType(Sdk sdk, String name,
                    Function1<? super JSONObject, ? extends Object> caseFactory,
                    Function2<? super TestCase, Object, Unit> caseExecutor) {
        this.sdk = sdk;
        // These casts only narrow the wildcard generic types to the field types and do no runtime
        // check on the generic arguments.
        this.caseFactory = (Function1<JSONObject, Object>)caseFactory;
        this.caseExecutor = (Function2<TestCase, Object, Unit>)caseExecutor;

        // Registration runs last, after all fields are set, and reads sdk.engineHandle, so a null
        // sdk throws here.
        this.createTestType(sdk.engineHandle, name);
    }

    /* 创建引擎内用例 */
    @Keep
    public final Object createCase(JSONObject args) {
        // Returns the factory's result unchanged, which may be null if the factory returns null.
        return this.caseFactory.invoke(args);
    }

    /* 执行用例 */
    @Keep
    public final void execCase(TestCase tc, Object _case) {
        this.caseExecutor.invoke(tc, _case);
    }
}
