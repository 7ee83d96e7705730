#version 150
// 9-tap Gaussian blur along offset (one texel of the sampled mip level)
uniform sampler2D source;
uniform vec2 offset;
in vec2 texCoords;
out vec4 fragColor;

const float weights[5] = float[](0.2270270270, 0.1945945946, 0.1216216216, 0.0540540541, 0.0162162162);

void main() {
	vec3 sum = texture(source, texCoords).rgb * weights[0];
	for (int i = 1; i < 5; i++) {
		sum += texture(source, texCoords + offset * float(i)).rgb * weights[i];
		sum += texture(source, texCoords - offset * float(i)).rgb * weights[i];
	}
	fragColor = vec4(sum, 1.0);
}
