#version 150
// The part of the exposed HDR image above the threshold
uniform sampler2D color;
uniform float exposure, threshold;
in vec2 texCoords;
out vec4 fragColor;

void main() {
	fragColor = vec4(max(texture(color, texCoords).rgb * exposure - threshold, 0.0), 1.0);
}
