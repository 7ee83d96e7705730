#version 150
// 5x5 binomial blur of the texture, texel size 1/uTexWidth, 1/uTexHeight
uniform sampler2D sampler_diffuse;
uniform vec4 pipelineColor, modelColor;
uniform float uTexWidth, uTexHeight;
in vec2 texCoords;
out vec4 fragColor;

const float weights[5] = float[](1.0, 4.0, 6.0, 4.0, 1.0);

void main() {
	vec2 texel = vec2(1.0 / uTexWidth, 1.0 / uTexHeight);
	vec4 sum = vec4(0.0);
	for (int x = 0; x < 5; x++) {
		for (int y = 0; y < 5; y++) {
			sum += texture(sampler_diffuse, texCoords + vec2(x - 2, y - 2) * texel) * weights[x] * weights[y];
		}
	}
	fragColor = sum / 256.0 * pipelineColor * modelColor;
}
