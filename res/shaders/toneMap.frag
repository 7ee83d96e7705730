#version 150
uniform sampler2D color;
uniform float exposure, gamma, saturation; // gamma holds 1/gamma
in vec2 texCoords;
out vec4 fragColor;

void main() {
	vec3 c = texture(color, texCoords).rgb * exposure;
	c /= 1.0 + c;
	c = mix(vec3(dot(c, vec3(0.2126, 0.7152, 0.0722))), c, saturation);
	fragColor = vec4(pow(clamp(c, 0.0, 1.0), vec3(gamma)), 1.0);
}
