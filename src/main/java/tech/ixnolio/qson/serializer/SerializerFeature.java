package tech.ixnolio.qson.serializer;

/**
 * Each constant stands for the fastjson feature of the same name.
 */
public enum SerializerFeature {
    WriteDateUseDateFormat,
    DisableCircularReferenceDetect
}
