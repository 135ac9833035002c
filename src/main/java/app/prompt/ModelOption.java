package app.prompt;

/** 一个可选模型：id 发给接口，label 给人看。 */
public final class ModelOption {
    public final String id;
    public final String label;

    public ModelOption(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
